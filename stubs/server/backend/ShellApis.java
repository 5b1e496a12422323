// Backend stand-in: the shell's request types (update check, splash, cache, push, logs).
package backend;

final class ShellApis {
    private ShellApis() {
    }

    static void register() {
    }
}
