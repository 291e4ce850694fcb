/*
 * Opens links in the CRM client. openLink parses a link with one of four regular expressions and
 * hands it to CommandSearchController, either as a bookmark to an entity record or as a search.
 * toStringArray chooses the pattern by whether the link has a search keyword and whether it starts
 * with the configured server URL, and returns the captured groups by index. openLink branches on
 * group 3, and the handlers read the entity from group 4 and the key from group 5. A link that
 * matches nothing produces an invalid-link toast.
 */
package de.velnerex.crm.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import de.velnerex.crm.R;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.AbstractLevelFragment;
import de.velnerex.crm.core.level.CursorMainFragment;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.commandsearch.CommandSearchController;
import de.velnerex.crm.module.commandsearch.CommandSearchStrategy;
import de.velnerex.crm.module.commandsearch.parcelable.CommandItemParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.EntityMetaDataParcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkHandler {

	/**
	 * Groups: 1 is the scheme, 2 and 6 optional quotes, 3 an optional ENTITY? prefix, 4 the entity
	 * name, 5 the key up to a quote or slash, and 7 a trailing slash.
	 */
	private static final String ENTITY_LINK_REGEX = "(\\w+-?\\w?)?:\\/\\/('?)(ENTITY\\?)?(\\w+)?&pk=([^\\'\\/]+)('?)(\\/?)";
	private static final String SEARCH_LINK_REGEX = "(\\w+):\\/\\/('?)((?i)SEARCH)[&|?]([a-zA-Z0-9_]*)[&|?]pk=([^\\'\\/]+)('?)";
	/**
	 * Form for links under the server URL: group 4 is the entity name and group 5 the key, after a
	 * /link/ segment.
	 */
	private static final String WEB_ENTITY_LINK_REGEX = "(.*)\\/([a-zA-Z\\-\\_]+)\\/(link)\\/(\\w+)\\/([^\\'\\/]+)('?)(\\/?)";
	private static final String WEB_SEARCH_LINK_REGEX = "(.*)\\/([a-zA-Z\\-\\_]+)\\/(search)\\/(\\w+)\\/(.*)";

	/**
	 * A null link does nothing, and an UnsupportedEncodingException from URL decoding is only
	 * printed.
	 */
	public static void openLink (CursorMainFragment cursorMainFragment, String pLink){
		if (pLink != null) { 
			ArrayList<String> linkArray = toStringArray(pLink, cursorMainFragment.getContext());
			if(linkArray.size() == 0){
				Toast.makeText(cursorMainFragment.getContext(), cursorMainFragment.getResources().getString(R.string.linkHandling_invalid_message), Toast.LENGTH_LONG).show();
			} else {
				try {
					// Group 3 is the search keyword of the search patterns, in any case.
					if ("search".equalsIgnoreCase(linkArray.get(3))) {
						handleSearchLink(linkArray, pLink, cursorMainFragment);
					} else {
						handleEntityLink(linkArray, cursorMainFragment);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing when the entity named in group 4 is not available to the fragment stored under
	 * RETAINED_FRAGMENT_MAIN. Otherwise the URL-decoded group 5 becomes the record id, and the
	 * bookmark opens in the current level container.
	 */
	private static void handleEntityLink(ArrayList<String> linkArray, CursorMainFragment cursorMainFragment) throws UnsupportedEncodingException {

		RetainedFragment retainedFragment = (RetainedFragment) cursorMainFragment.getActivity().getSupportFragmentManager()
				.findFragmentByTag("RETAINED_FRAGMENT_MAIN");

		if(EntityMetaDataLogicController.isAvailable(linkArray.get(4), retainedFragment)) {
			CommandItemParcelable commandItemParcelable = new CommandItemParcelable();
			commandItemParcelable.actionType = CommandSearchStrategy.CRM_BOOKMARK.name();
			commandItemParcelable.entity = linkArray.get(4);
			commandItemParcelable.id = URLDecoder.decode(linkArray.get(5), "UTF-8");
			commandItemParcelable.displayName = EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, commandItemParcelable.entity).displayName;

            AbstractLevelFragment.RetainedVO retainedVO = new AbstractLevelFragment.RetainedVO();
            retainedVO.mCursorMainFragment = cursorMainFragment;
            retainedVO.mLevelContainerFragment = cursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment();
            retainedVO.mRetainedFragment = cursorMainFragment.mRetainedFragment;
            new CommandSearchController(CommandSearchStrategy.valueOf(commandItemParcelable.actionType))
                    .doAction(commandItemParcelable, retainedVO);
        }
    }

	private static void handleSearchLink(ArrayList<String> linkArray, String pLink, CursorMainFragment cursorMainFragment) throws UnsupportedEncodingException {
        boolean isWebClientUrl = isWebClientUrl(linkArray.get(0), cursorMainFragment.getContext());

        CommandItemParcelable commandItemParcelable = new CommandItemParcelable();
		commandItemParcelable.actionType = CommandSearchStrategy.CRM_SEARCH.name();
        // Links under the server URL carry the entity in their path and use it as is. Other links
        // pass group 4 through resolveEntityId.
        commandItemParcelable.entity = isWebClientUrl ? linkArray.get(4) : EntityMetaDataLogicController.resolveEntityId(linkArray.get(4), cursorMainFragment.mRetainedFragment);
		commandItemParcelable.metaInfo = new HashMap<String, String>();
		// URLDecoder turns plus signs into spaces and throws IllegalArgumentException on a
		// malformed percent escape, which openLink does not catch.
		commandItemParcelable.metaInfo.put("searchLink", URLDecoder.decode(pLink, "UTF-8"));

        EntityMetaDataParcelable entityMetaData =EntityMetaDataLogicController.resolveEntityMetaData(cursorMainFragment.mRetainedFragment, commandItemParcelable.entity);
        // Missing metadata leaves the display name null instead of failing.
        commandItemParcelable.displayName = entityMetaData != null ? entityMetaData.displayName : null;
        AbstractLevelFragment.RetainedVO retainedVO = new AbstractLevelFragment.RetainedVO();
		retainedVO.mCursorMainFragment = cursorMainFragment;
		retainedVO.mLevelContainerFragment = cursorMainFragment.mLevelContainerPagerAdapter.getCurrentFragment();
        retainedVO.mRetainedFragment = cursorMainFragment.mRetainedFragment;
		new CommandSearchController(CommandSearchStrategy.valueOf(commandItemParcelable.actionType))
				.doAction(commandItemParcelable, retainedVO);
	}

	/**
	 * Group i lands at list index i, with the whole match as 0. The loop stops before groupCount,
	 * so the last group is not copied, for example group 7 of the entity pattern. find accepts a
	 * match anywhere in the text, and no match returns an empty list.
	 */
	private static ArrayList<String> toStringArray(String pLink, Context context) {
		Matcher m;
		// A search keyword after the scheme or as a path segment selects the search patterns.
		if (Pattern.compile(":\\/\\/'?search[&|?]|\\/search\\/", Pattern.CASE_INSENSITIVE).matcher(pLink).find()){
			if (isWebClientUrl(pLink, context)){
				m = Pattern.compile(WEB_SEARCH_LINK_REGEX).matcher(pLink);
			} else {
				m = Pattern.compile(SEARCH_LINK_REGEX).matcher(pLink);
			}
		} else {
			if (isWebClientUrl(pLink, context)){
				m = Pattern.compile(WEB_ENTITY_LINK_REGEX).matcher(pLink);
			} else {
				m = Pattern.compile(ENTITY_LINK_REGEX).matcher(pLink);
			}
		}

		ArrayList<String> matchesFilled = new ArrayList<>(m.groupCount());
		if (m.find()){
			for(int i = 0; i < m.groupCount(); i++){
				matchesFilled.add(m.group(i));
			}
		} 
		return matchesFilled;
	}

    /**
     * The check ignores case: the link is lowercased before the fixed scheme prefixes are tested,
     * and links under the server URL count as well.
     */
    public static boolean isCrmLink(@NonNull String link, Context context){
        link = link.toLowerCase();
        return link.startsWith("evijet")
                || link.startsWith("carmen")
                || link.startsWith("helvis")
                || link.startsWith("inhouse")
                || link.startsWith("cursor-crm")
                || isWebClientUrl(link, context);
    }

	private static boolean isWebClientUrl(String link, Context context){
		String lowercaseLink = link.toLowerCase();
		String httpsUrl = ConnectionSettings.getServerUrl(context).toLowerCase();
		String httpUrl = httpsUrl.replace("https", "http");

		return lowercaseLink.startsWith(httpsUrl) || lowercaseLink.startsWith(httpUrl);
	}

}
