package Properties;

/**
 * Anchor class for loading application resources (getClass().getResource).
 */
public class AppPropertiesData
{
}
