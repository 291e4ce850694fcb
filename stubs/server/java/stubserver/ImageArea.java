package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

/**
 * Images and documents of records. An image value of records.json names its image by checksum; images.json holds
 * each image's bytes (Base64) by checksum. A saved record's new images (Base64 values) are stored there and replaced
 * by their checksum and size. The documents are the files of the folder documents, named {pk}_{file name}.
 */
public class ImageArea implements Area {

    private StubServer mServer;

    @Override
    public void register(StubServer server, Router router) {
        mServer = server;
        router.add("GET", "image/v1/images/field/{entity}/{pk}/{field}", this::image);
        router.add("GET", "document/v1/documents/{pk}/metaData", this::documentMetaData);
        router.add("GET", "document/v1/documents/{pk}", r -> Files.readAllBytes(document(r).toPath()));
    }

    /** The bytes of the image the record's field names. */
    private Object image(Request request) throws IOException {
        request.session();
        for (JsonNode row : mServer.data("records.json")) {
            if (row.path("pk").asText().equals(request.var("pk")) && row.path("entity").asText().equals(request.var("entity"))) {
                JsonNode data = mServer.data("images.json").path(row.path("values").path(request.var("field")).path("checksum").asText());
                if (data.isTextual()) {
                    return Base64.getMimeDecoder().decode(data.asText());
                }
            }
        }
        throw new HttpError(404, "No image " + request.mPath);
    }

    private Object documentMetaData(Request request) throws IOException {
        File file = document(request);
        ObjectNode metaData = StubServer.JSON.createObjectNode();
        metaData.put("name", file.getName().substring(request.var("pk").length() + 1));
        metaData.put("size", file.length());
        metaData.put("updateDate", file.lastModified());
        return metaData;
    }

    private File document(Request request) {
        request.session();
        File[] files = mServer.file("documents").listFiles((dir, name) -> name.startsWith(request.var("pk") + "_"));
        if (files == null || files.length == 0) {
            throw new HttpError(404, "No document " + request.var("pk"));
        }
        return files[0];
    }

    /**
     * Stores each new image of the values (a DataDimension with a Base64 value, maybe with a data: prefix) in
     * images.json and leaves its checksum (MD5 of the bytes) and size on the value instead.
     */
    static void storeImages(StubServer server, JsonNode values) throws IOException {
        for (Map.Entry<String, JsonNode> entry : (Iterable<Map.Entry<String, JsonNode>>) values::fields) {
            if (!entry.getValue().isObject()) {
                continue;
            }
            ObjectNode value = (ObjectNode) entry.getValue();
            String text = value.path("value").asText("");
            if ("DataDimension".equals(value.path("_type").asText()) && !text.isEmpty()) {
                byte[] bytes = Base64.getMimeDecoder().decode(text.substring(text.indexOf(',') + 1));
                StringBuilder checksum = new StringBuilder();
                try {
                    for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                        checksum.append(String.format("%02x", b));
                    }
                } catch (NoSuchAlgorithmException e) {
                    throw new IOException(e);
                }
                ((ObjectNode) server.data("images.json")).put(checksum.toString(), Base64.getEncoder().encodeToString(bytes));
                value.putNull("value");
                value.put("checksum", checksum.toString());
                value.put("byteSize", bytes.length);
            }
        }
    }
}
