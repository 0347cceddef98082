/*
 * Describes a native library for each operating system and architecture pair, giving its package
 * name and the library with its dependencies.
 */
package raltano.native_lib;

public interface NativeLibraryDescription {

    enum OperatingSystem {
            WIN64,MACOS_X64,LINUX64
    }

    enum Architecture {
        x64,arm64
    }

    String getPackage(OperatingSystem os, Architecture arch);
    NativeLibraryWithDependencies getLibraryWithDependencies(OperatingSystem os, Architecture arch);
}
