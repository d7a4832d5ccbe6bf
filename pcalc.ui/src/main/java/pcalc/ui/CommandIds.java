package pcalc.ui;

/**
 * Id constants that must match the ids declared in plugin.xml.
 */
public final class CommandIds {
    /**
     * see plugin.xml
     */
    public static final String CMD_RECHNE = "pcalc.rechne";
    /**
     * The context-menu variant of the calculation command. It must match its plugin.xml id like
     * the others.
     */
    public static final String CMD_RECHNE_CONTEXT = "pcalc.item_edit";
    /**
     * see plugin.xml
     */
    public static final String CMD_IMPORT_FILE = "pcalc.file_import";
    /**
     * see plugin.xml
     */
    public static final String CMD_EXPORT_FILE = "pcalc.file_export";
    /**
     * see plugin.xml
     */
    public static final String CMD_TOGGLE_FULL_SCREEN = "pcalc.toggle_full_screen";
    /**
     * see plugin.xml
     */
    public static final String CMD_SET_READY = "pcalc.ready";
    /**
     * eindeutige Id der View in der plugin.xml
     */
    public static final String ID = "pcalc.navigationView";

    /**
     * Holds constants only and is never instantiated.
     */
    private CommandIds() {
        // hide default constructor
    }

}
