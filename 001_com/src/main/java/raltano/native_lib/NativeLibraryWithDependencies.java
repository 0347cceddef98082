package raltano.native_lib;

import java.util.List;

/**
 * A native library and the libraries it needs, in the order they must be loaded before it.
 */
public class NativeLibraryWithDependencies {
    public final String library;
    /**
     * Loaded in list order, every entry before library.
     */
    public final List<String> dependencies;

    public NativeLibraryWithDependencies(String library, List<String> dependencies) {
        this.library = library;
        // The caller's list is kept as is, not copied, so later changes to it show here.
        this.dependencies = dependencies;
    }
}
