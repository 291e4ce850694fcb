/*
 * Exercises the local SQLite store through DatabaseManager and the logic controllers, using small
 * fixture builders for entities, attributes and containers. One test writes entity, attribute,
 * relation and list metadata inside a single transaction and reads it back through the resolve
 * methods. The others store containers holding a value of each type, drafts derived from a base
 * container, and an offline dependent work space, then check counts, renames and deletes. The last
 * checks that Predicate binds values as parameters. The tests share no fields, and each relies
 * only on the database the application opens.
 */
package de.velnerex.crm.core.persistence;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.core.persistence.contract.AttributeMetaDataContract;
import de.velnerex.crm.core.persistence.contract.EntityMetadataContract;
import de.velnerex.crm.core.persistence.contract.RelationMetaDataContract;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.MetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.WorkSpaceLogicController;
import de.velnerex.crm.core.persistence.strategy.Condition;
import de.velnerex.crm.core.persistence.strategy.Operator;
import de.velnerex.crm.core.persistence.strategy.Predicate;
import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataEntryContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DependentDataResultContainerParcelable;
import de.velnerex.crm.module.search.parcelable.DraftParcelable;
import de.velnerex.crm.module.search.parcelable.JsonDataContainerParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceMetaDataParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceParcelable;
import de.velnerex.crm.module.search.parcelable.WorkSpaceResultContainerParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.RelationMetaDataParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database through the app's own strategies and controllers (the application opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

    /**
     * A mask with one tab, group and column that lists Contact.name and then Contact.customer. Its
     * order decides resolveAttributeNamesFor and the offline defaults, and Contact.title is left
     * out of it.
     */
    private static final String MASK = "{\"tabs\":[{\"groups\":[{\"columns\":[{\"fields\":"
            + "[{\"attributeName\":\"Contact.name\"},{\"attributeName\":\"Contact.customer\"}]}]}]}]}";

    @Test
    public void metaDataIsStoredAndResolved() {
        DatabaseManager db = DatabaseManager.getInstance();
        // The returned database is passed to each createBulk call until closeTransaction ends the
        // transaction.
        SQLiteDatabase tx = db.openTransaction();
        db.create(entity("Contact", "CT"), false);
        db.create(entity("Customer", "CU"), false);
        // the masks are written back in bulk, which replaces the row
        EntityMetaDataParcelable contact = EntityMetaDataLogicController.resolveEntityMetaData(null, "Contact");
        contact.mask = MASK;
        db.createBulk(tx, Collections.singletonList(contact), EntityMetadataContract.columnInfo);
        // Two lookups with different targets: Customer is a stored entity, while TitleKeytab is
        // not.
        db.createBulk(tx, Arrays.asList(attribute("Contact.name", "TEXT_FIELD", null),
                attribute("Contact.customer", "LOOKUP_FIELD", "Customer"),
                attribute("Contact.title", "LOOKUP_FIELD", "TitleKeytab")), AttributeMetaDataContract.columnInfo);
        RelationMetaDataParcelable relation = new RelationMetaDataParcelable();
        relation.entity = "Customer";
        relation.relation = "Contacts";
        relation.hiddenInSubView = true;
        db.createBulk(tx, Collections.singletonList(relation), RelationMetaDataContract.columnInfo);
        // The list is stored as a JSON array string under the key "tasklist".
        MetaDataLogicController.set("tasklist", "[\"a\",\"b\"]", false);
        db.closeTransaction(tx);

        assertEquals(new HashSet<>(Arrays.asList("Contact", "Customer")), new HashSet<>(EntityMetaDataLogicController.availableEntities(null)));
        // The short cut CT resolves to the entity id Contact.
        assertEquals("Contact", EntityMetaDataLogicController.resolveEntityId("CT", null));
        assertTrue(EntityMetaDataLogicController.isCreatable("Contact"));
        // Names follow the mask order, and Contact.title is missing because the mask does not list
        // it.
        assertEquals(Arrays.asList("Contact.name", "Contact.customer"), AttributeMetaDataLogicController.resolveAttributeNamesFor("Contact", false));
        AttributeMetaDataParcelable customer = AttributeMetaDataLogicController.resolveAttributeMetaData("Contact.customer");
        assertEquals("Contact", customer.entityName);
        assertTrue(customer.emptyKeyAllowed);
        // passed in a Parcel, metadata keeps its visible flag, its mask and the icon it lacks
        customer.visible = true;
        assertTrue(parcelled(customer, AttributeMetaDataParcelable.CREATOR).visible);
        assertEquals(MASK, parcelled(contact, EntityMetaDataParcelable.CREATOR).mask);
        assertNull(parcelled(contact, EntityMetaDataParcelable.CREATOR).maskIcon);
        // Of the two lookups only Contact.customer is linked, while Contact.title is the one
        // returned as a key range; in the fixture they differ only in their lookup target.
        assertEquals("Contact.customer", AttributeMetaDataLogicController.resolveLinkedLookupAttributeMetaData("Contact").get(0).id);
        assertEquals(1, AttributeMetaDataLogicController.resolveLinkedLookupAttributeMetaData("Contact").size());
        assertEquals("Contact.title", AttributeMetaDataLogicController.resolveLookupKeyRanges().get(0).id);
        // An empty Predicate matches the only relation row.
        RelationMetaDataParcelable storedRelation = db.readSingleEntry(RelationMetaDataParcelable.class, new Predicate());
        assertEquals("Contacts", storedRelation.relation);
        assertTrue(storedRelation.hiddenInSubView);
        assertEquals(Arrays.asList("a", "b"), MetaDataLogicController.resolveArrayList("tasklist", String.class));
        // A null key gives an empty list rather than null.
        assertTrue(MetaDataLogicController.resolveArrayList(null, String.class).isEmpty());
        // a new entry offline gets one empty value per mask attribute, typed by its metadata
        Map<String, AbstractAttributeValueParcelable> defaults = AttributeContainerLogicController.createOfflineDefaultValues("Contact", new AttributeContainerParcelable());
        assertEquals(AttributeValueStringParcelable.class, defaults.get("Contact.name").getClass());
        assertEquals("#EMPTY-KEY#", ((LookupVOParcelable) defaults.get("Contact.customer").value).pk);
    }

    @Test
    public void containerValuesOfEveryTypeSurviveTheDatabase() {
        AttributeContainerParcelable container = container("AC1", "Smith");
        put(container, new AttributeValueStringParcelable(), "text");
        put(container, new AttributeValueIntegerParcelable(), 7);
        // 1L << 40 is 1099511627776, beyond the int range, so the long value needs more than 32
        // bits to survive.
        put(container, new AttributeValueLongParcelable(), 1L << 40);
        put(container, new AttributeValueDoubleParcelable(), 2.5);
        put(container, new AttributeValueBooleanParcelable(), true);
        put(container, new AttributeValueTimeStampParcelable(), new Timestamp(1234567890000L));
        put(container, new AttributeValueLookupVOParcelable(), new LookupVOParcelable("P", "K", "D"));
        AttributeValueDataDimensionParcelable image = new AttributeValueDataDimensionParcelable();
        image.checksum = "c1";
        put(container, image, "image");
        AttributeContainerLogicController.persistAttributeContainer(null, container, "W1", null);
        // Storing the same container under W1 twice must leave one row and one membership, as
        // checked at the end.
        AttributeContainerLogicController.persistAttributeContainer(null, container, "W1", null);

        AttributeContainerParcelable read = AttributeContainerLogicController.resolveAttributeContainer("AC1", "W1");
        assertEquals("Smith", read.displayName);
        assertEquals(container.values.keySet(), read.values.keySet());
        for (Map.Entry<String, AbstractAttributeValueParcelable> value : container.values.entrySet()) {
            // The key serves as the assertion message, so a failure names the type that did not
            // survive.
            assertEquals(value.getKey(), value.getValue().getClass(), read.values.get(value.getKey()).getClass());
            assertEquals(value.getKey(), value.getValue().value, read.values.get(value.getKey()).value);
        }
        // The image value is keyed by its _type, as put stores it.
        assertEquals("c1", ((AttributeValueDataDimensionParcelable) read.values.get(image._type)).checksum);
        // stored twice, still one row and one membership
        assertEquals(1, AttributeContainerLogicController.resolveAllFullAttributeContainer().size());
        assertEquals(1, AttributeContainerLogicController.resolveWspIDsFor("AC1").size());
    }

    @Test
    public void draftsAreStoredListedAndRemoved() {
        AttributeContainerParcelable container = container("AC2", "Base");
        put(container, new AttributeValueStringParcelable(), "old");
        AttributeContainerLogicController.persistAttributeContainer(null, container, "W2", null);
        // The draft's values are separate objects, so changing it leaves the base container at
        // "old".
        DraftParcelable draft = WorkSpaceLogicController.resolveDraft(container);
        draft.values.get("String").value = "new";
        AttributeContainerLogicController.persistAttributeContainer(null, draft, "W2", null);

        AttributeContainerParcelable read = AttributeContainerLogicController.resolveAttributeContainer(draft.pk, "W2");
        assertTrue(AttributeContainerLogicController.isDraft(read));
        assertEquals("AC2", ((DraftParcelable) read).baseAC);
        assertEquals("new", read.values.get("String").value);
        assertEquals("old", container.values.get("String").value);
        // The base container and the draft are two rows.
        assertEquals(2, DatabaseManager.getInstance().readEntries(AttributeContainerParcelable.class, new Predicate()).size());

        // Deleting the draft removes only its row and leaves the base container.
        AttributeContainerLogicController.deleteDraft(draft.pk);
        assertEquals(1, DatabaseManager.getInstance().readEntries(AttributeContainerParcelable.class, new Predicate()).size());
        assertNull(AttributeContainerLogicController.resolveAttributeContainer(draft.pk, "W2"));
        // a container that another work space still holds is kept
        AttributeContainerLogicController.persistAttributeContainer(null, container, "W3", null);
        // The return values are 0 while W3 still holds the container and 1 once the last work
        // space releases it.
        assertEquals(0, AttributeContainerLogicController.deleteAttributeContainer(container, "W2", true));
        assertEquals(1, AttributeContainerLogicController.deleteAttributeContainer(container, "W3", true));
    }

    @Test
    public void offlineWorkSpaceIsFoundAgain() {
        // Builds dependent data for parent P1 whose "Contacts" relation holds work space W7 with
        // rows C1 and C2.
        WorkSpaceResultContainerParcelable result = new WorkSpaceResultContainerParcelable();
        result.metaData = new WorkSpaceMetaDataParcelable("Contact");
        result.metaData.id = "W7";
        result.data = new JsonDataContainerParcelable();
        result.data.rows = new ArrayList<>(Arrays.asList(container("C1", "First"), container("C2", "Second")));
        DependentDataEntryContainerParcelable entry = new DependentDataEntryContainerParcelable();
        entry.relations = Collections.singletonMap("Contacts", result);
        DependentDataResultContainerParcelable dependent = new DependentDataResultContainerParcelable();
        dependent.entries = Collections.singletonMap("P1", entry);
        WorkSpaceLogicController.persistOfflineWorkSpace(dependent);

        WorkSpaceParcelable master = new WorkSpaceParcelable();
        master.mCurrentEntry = container("P1", null);
        RelationMetaDataParcelable relation = new RelationMetaDataParcelable();
        relation.relation = "Contacts";
        // The work space is found from the master's pk P1 and the relation name alone; the
        // relation has no entity set.
        WorkSpaceParcelable found = WorkSpaceLogicController.createOfflineDependentWorkSpace(master, relation);
        assertEquals("W7", found.metaData.id);
        assertEquals(Arrays.asList("First", "Second"), displayNames(found.elements));

        // a recovered session renames the work space
        WorkSpaceLogicController.updateWspId("W7", "W8");
        WorkSpaceLogicController.updateRelationWspId("W7", "W8");
        WorkSpaceLogicController.updateDisplayNameWspId("W7", "W8");
        assertNull(WorkSpaceLogicController.resolveWorkSpace("W7"));
        assertEquals(Arrays.asList("First", "Second"), displayNames(WorkSpaceLogicController.resolveWorkSpace("W8").elements));
        // deleting the parent record drops its dependent work space
        AttributeContainerLogicController.deleteAttributeContainer(master.mCurrentEntry, null, true);
        assertNull(WorkSpaceLogicController.resolveWorkSpace("W8"));
    }

    @Test
    public void conditionValuesAreBoundAsParameters() {
        // An apostrophe in the value checks that it is bound as an argument and never written into
        // the clause.
        Condition condition = new Condition("acPK", "O'Neil");
        condition.addOperator(new Operator(Operator.Op.OR, new Condition("wspID", null)));
        Predicate predicate = new Predicate(condition);
        // The null value turns into IS NULL with no argument, so the argument array holds one
        // entry.
        assertEquals("acPK = ? OR wspID IS NULL", predicate.getWhereClause());
        assertArrayEquals(new String[]{"O'Neil"}, predicate.getWhereArgs());

        // A pk and a work space id that both contain apostrophes are stored and found again.
        AttributeContainerLogicController.persistAttributeContainer(null, container("O'Neil", "Quoted"), "W'1", null);
        assertEquals("Quoted", AttributeContainerLogicController.resolveAttributeContainerDisplayName("O'Neil", "W'1"));
        // A different work space id or a null one finds nothing.
        assertNull(AttributeContainerLogicController.resolveAttributeContainerDisplayName("O'Neil", "W1"));
        assertNull(AttributeContainerLogicController.resolveAttributeContainerDisplayName("O'Neil", null));
    }

    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Without rewinding to position 0 the creator would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static EntityMetaDataParcelable entity(String id, String shortCut) {
        EntityMetaDataParcelable entity = new EntityMetaDataParcelable();
        entity.id = id;
        entity.shortCut = shortCut;
        entity.creatable = true;
        return entity;
    }

    /**
     * Every attribute belongs to Contact; lookupRelation copies lookupEntity, and each attribute
     * is readable and allows an empty key.
     */
    private static AttributeMetaDataParcelable attribute(String id, String type, String lookupEntity) {
        AttributeMetaDataParcelable attribute = new AttributeMetaDataParcelable();
        attribute.id = id;
        attribute.entityName = "Contact";
        attribute._type = type;
        attribute.lookupEntity = lookupEntity;
        attribute.lookupRelation = lookupEntity;
        attribute.readable = true;
        attribute.emptyKeyAllowed = true;
        return attribute;
    }

    private static AttributeContainerParcelable container(String pk, String displayName) {
        AttributeContainerParcelable container = new AttributeContainerParcelable();
        container.pk = pk;
        container.entity = "Contact";
        container.displayName = displayName;
        container.writable = true;
        return container;
    }

    /** Keyed by the value's type name, so each type appears once. */
    @SuppressWarnings("unchecked")
    private static void put(AttributeContainerParcelable container, AbstractAttributeValueParcelable value, Object content) {
        value.value = content;
        container.values.put(value._type, value);
    }

    /**
     * Keeps the order of the elements, so the assertions also check row order.
     */
    private static List<String> displayNames(List<AttributeContainerParcelable> elements) {
        List<String> names = new ArrayList<>();
        for (AttributeContainerParcelable element : elements) {
            names.add(element.displayName);
        }
        return names;
    }
}
