// Stand-in for the vendor logging library: marker for classes that log.
package QuarchLogging;

public interface QuarchLoggerInterface
{
}
