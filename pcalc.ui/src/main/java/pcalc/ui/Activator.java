package pcalc.ui;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator. The static instance is set only between start and stop, so getDefault returns
 * null before start and after stop.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "pcalc.ui"; //$NON-NLS-1$
	// Wenn man Zugriff auf die Instanz dieser Plugin-Klasse benötigt
	private static Activator plugin = null;

	public static final String LOCAL_IMG_MC_LEAF = "image.mcLeaf";
	public static final String LOCAL_IMG_MC_AND = "image.mcAND";
	public static final String LOCAL_IMG_MC_AND_PERCENT = "image.mcANDPercent";
	public static final String LOCAL_IMG_MC_OR = "image.mcOR";
	public static final String LOCAL_IMG_MC_ROOT = "image.mcRoot";

	public static final String LOCAL_IMG_LINK_EDITOR = "image.linkEditor";
	
	/**
	 * Statische Methode zum Zugriff auf die Plugin-Instanz der Klasse
	 * @return Instanz dieser Klasse
	 */
	public static Activator getDefault() {
		return plugin; 
	}

	/**
	 * Liefert einen ImageDescriptor zu einem beliebigen Bildpfad
	 * innerhalb des Plug-Ins
	 * 
	 * @param path Bildpfad relativ zum Plug-In
	 * @return Bilddeskriptor oder null
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Path is relative to this plug-in's bundle root, e.g. "icons/full/elcl16/mcOR.gif".
		return imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
	}

	/* (non-Javadoc)
	 * 
	 * Registrierung des Plugin-eigenen Imageregistry
	 *
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin
	 * #initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
		// AbstractUIPlugin calls this once, when getImageRegistry is first used. The keys put here
		// must match the LOCAL_IMG_ constants that callers look up.
		super.initializeImageRegistry(registry);

		// The icons are looked up in this plug-in's own bundle, so each path is relative to its
		// root.
		final Bundle bundle = Platform.getBundle( Activator.PLUGIN_ID );

		registry.put(LOCAL_IMG_LINK_EDITOR,ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/elcl16/linked.gif"),null)));
		registry.put(LOCAL_IMG_MC_LEAF,ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/elcl16/mcLeaf.gif"),null)));
		registry.put(LOCAL_IMG_MC_AND_PERCENT,ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/elcl16/mcANDPercent.gif"),null)));
		registry.put(LOCAL_IMG_MC_AND,ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/elcl16/mcAND.gif"),null)));
		registry.put(LOCAL_IMG_MC_OR,ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/elcl16/mcOR.gif"),null)));		
		// The root node uses an icon from obj16, not elcl16 like the other icons.
		registry.put(LOCAL_IMG_MC_ROOT,ImageDescriptor.createFromURL(FileLocator.find(bundle,new Path("icons/full/obj16/connecteddb.gif"),null)));
		
	}

	/* (non-Javadoc)
	 * 
	 * Initialisierung der Pluginklasse
	 *
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin
	 * #start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start succeeds, so getDefault never returns a plug-in that failed
		// to start.
		setPlugin(this);
	}

	private static void setPlugin(Activator plugin) {
		Activator.plugin = plugin;
	}

	/*(non-Javadoc)
	 * 
	 * Freigabe gehaltener Ressourcen der Pluginklasse
	 *
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin
	 * #stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault no longer returns this instance while it shuts
		// down.
		setPlugin(null);
		super.stop(context);
	}
}
