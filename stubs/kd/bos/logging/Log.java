// Stand-in for the host platform, written from this project's calls.
package kd.bos.logging;

/**
 * Writes to stderr; "{}" marks are filled with the arguments.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", String.valueOf(arg));
        }
        System.err.println("INFO " + name + ": " + message);
    }

    public void error(Object message) {
        System.err.println("ERROR " + name + ": " + message);
    }
}
