/*
 * Supplies the icon and the text of each column for a model component. Root-type derived
 * components show only their name in column 0 and their description in column 9. Other components
 * compute their distribution. Columns 1 to 5 choose, through selectValue, between the parameter's
 * own value in brackets and the distribution's 0, 5, 50, 95 or 100 percentile. Column 6 shows the
 * median once ready, column 8 the type name and column 9 the description. The icon depends only on
 * the distribution type.
 */
package pcalc.ui;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import pcalc.core.common.DistributionType;
import pcalc.core.common.IDistribution;
import pcalc.core.common.IParameter;
import pcalc.core.common.Meta;
import pcalc.core.model.IModelComponent;
import pcalc.core.model.ModelControllerImpl;

public class ParametersLabelProvider extends LabelProvider implements ITableLabelProvider {
    /**
     * Placeholder shown where a column has no parameter value for the type or no value yet.
     */
    private static final String EMPTY_1 = "-.- ";
    private final Activator plugin;
    private final ImageRegistry imageRegistry;
    private final static String BRACKET_PRE = "[";
    private final static String BRACKET_POST = "]";

    public ParametersLabelProvider() {
        // Needs the plugin activator to be available when the provider is created, since the image
        // registry is taken from it.
        this.plugin = Activator.getDefault();
        imageRegistry = plugin.getImageRegistry();
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // Only the first column carries an icon.
        return (columnIndex == 0) ? getImage(element) : null;
    }

    @Override
    public String getColumnText(Object obj, int index) {
        String result = "-";

        IModelComponent mc = (IModelComponent) obj;

        if (DistributionType.derived_root.equals(mc.getPara().getType())) {
            if (9 == index) {
                return "   " + mc.getPara().getDescription();
            } else if (index == 0) {
                return mc.getName();
            } else {
                return "";
            }
        } else {

            // fetch the values
            IDistribution dist = mc.compute();
            IParameter p = mc.getPara();
            // For the normal type, the minimum and maximum columns use the placeholder instead of
            // a parameter value; for the equal type, the median column does.
            boolean isNormal = mc.getPara().getType().equals(DistributionType.normal);
            boolean isEqual = mc.getPara().getType().equals(DistributionType.equal);

            switch (index) {
            case 0:
                result = mc.getName();
                break;

            case 1:
                String valueParameter = isNormal ? EMPTY_1 : getStringBrackets(p.getMinimum());
                String valueDistribution = getString(dist.xPercentil(0.0));
                result = selectValue(mc, valueParameter, valueDistribution);
                break;

            case 2:
                // The 5 and 95 percentile columns never have a parameter value, only the
                // placeholder or the distribution value.
                valueParameter = EMPTY_1;
                valueDistribution = getString(dist.xPercentil(5.0));
                result = selectValue(mc, valueParameter, valueDistribution);
                break;

            case 3:
                valueParameter = isEqual ? EMPTY_1 : getStringBrackets(p.getMedian());
                valueDistribution = getString(dist.xPercentil(50.0));
                result = selectValue(mc, valueParameter, valueDistribution);
                break;

            case 4:
                valueParameter = EMPTY_1;
                valueDistribution = getString(dist.xPercentil(95.0));
                result = selectValue(mc, valueParameter, valueDistribution);
                break;

            case 5:
                valueParameter = isNormal ? EMPTY_1 : getStringBrackets(p.getMaximum());
                valueDistribution = getString(dist.xPercentil(100.0));
                result = selectValue(mc, valueParameter, valueDistribution);
                break;

            case 6:
                // Padded with two spaces like the values returned by selectValue.
                result = mc.isReady() ? getString(dist.xPercentil(50.0)) : EMPTY_1;
                result = result + "  ";
                break;

            case 7:
                // Column 7 is always blank, and any index above 9 gives an empty string.
                result = "   ";
                break;

            case 8:
                result = "   " + mc.getPara().getType().getDisplayName();
                break;

            case 9:
                result = "   " + mc.getPara().getDescription();
                break;

            default:
                result = "";
            }
            return result;
        }

    }

    @Override
    public Image getImage(Object obj) {

        IModelComponent mc = (IModelComponent) obj;
        DistributionType type = mc.getPara().getType();

        Image result = null;
        if (DistributionType.derived_and.equals(type)) {
            result = imageRegistry.get(Activator.LOCAL_IMG_MC_AND);
        } else if (DistributionType.derived_or.equals(type)) {
            result = imageRegistry.get(Activator.LOCAL_IMG_MC_OR);
        } else if (DistributionType.derived_root.equals(type)) {
            result = imageRegistry.get(Activator.LOCAL_IMG_MC_ROOT);
        } else {
            result = imageRegistry.get(Activator.LOCAL_IMG_MC_LEAF);
        }

        return result;
    }

    private static String getString(double value) {
        return Meta.getString(value);
    }

    private static String getStringBrackets(double value) {
        return BRACKET_PRE + Meta.getString(value) + BRACKET_POST;
    }

    /**
     * Applies rules in order, with later lines overriding earlier ones. A ready composite shows
     * the placeholder. Otherwise, a child of a ready OR composite shows the parameter value.
     * Otherwise, a ready component shows the parameter value and one that is not ready shows the
     * distribution value. Example: a leaf that is not ready under a ready OR parent shows
     * "[value]", while the same leaf under an AND parent shows the percentile.
     */
    private static String selectValue(IModelComponent mc, final String valueParameter, final String valueDistribution) {

        String result = null;
        boolean isReadyORParent = mc.getParent() instanceof ModelControllerImpl.CompositeImplOr
                && ((ModelControllerImpl.CompositeImplOr) mc.getParent()).isReady();
        boolean isComposite = mc instanceof ModelControllerImpl.CompositeImpl;
        boolean isReadyAndComposite = isComposite && mc.isReady();

        result = mc.isReady() ? valueParameter : valueDistribution;
        result = isReadyAndComposite ? valueDistribution : result;
        result = isReadyORParent ? valueParameter : result;
        result = (isComposite && mc.isReady()) ? EMPTY_1 : result;

        // Two trailing spaces pad every value column.
        return result + "  ";
    }
}
