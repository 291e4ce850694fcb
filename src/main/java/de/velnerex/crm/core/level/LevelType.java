package de.velnerex.crm.core.level;

/**
 * The kind of a level. Singleton kinds (the SINGLETON_* names and the cockpits) are open in one
 * container tab at most: opening one again switches to its tab.
 */
public enum LevelType {
    ENTITY,
    DEFAULT_COCKPIT,
    CLASSIC_COCKPIT,
    SINGLETON_MYCRM,
    SINGLETON_SETTINGS,
    TASK_LIST,
    COMMAND_SEARCH;

    public static boolean isSingleton(LevelType levelType) {
        return levelType.name().startsWith("SINGLETON_") || levelType.name().endsWith("_COCKPIT");
    }
}
