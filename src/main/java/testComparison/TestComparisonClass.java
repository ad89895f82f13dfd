package testComparison;

/**
 * Placeholder for a comparison of two loaded runs; the compare window only declares a field of it.
 */
public class TestComparisonClass {

}
