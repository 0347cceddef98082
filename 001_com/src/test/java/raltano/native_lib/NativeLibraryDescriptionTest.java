package raltano.native_lib;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NativeLibraryDescriptionTest {

    /** C16: a description names a package and the load order of a library per system. */
    @Test
    void describesLibraryPerSystem() {
        NativeLibraryDescription zstd = new NativeLibraryDescription() {
            public String getPackage(OperatingSystem os, Architecture arch) {
                return "zstd-" + os.name().toLowerCase() + "-" + arch;
            }

            public NativeLibraryWithDependencies getLibraryWithDependencies(OperatingSystem os, Architecture arch) {
                String ext = os == OperatingSystem.WIN64 ? ".dll" : os == OperatingSystem.MACOS_X64 ? ".dylib" : ".so";
                return new NativeLibraryWithDependencies("zstd" + ext, List.of("xxhash" + ext));
            }
        };
        assertEquals("zstd-linux64-arm64", zstd.getPackage(NativeLibraryDescription.OperatingSystem.LINUX64,
                NativeLibraryDescription.Architecture.arm64));
        NativeLibraryWithDependencies lib = zstd.getLibraryWithDependencies(NativeLibraryDescription.OperatingSystem.WIN64,
                NativeLibraryDescription.Architecture.x64);
        assertEquals("zstd.dll", lib.library);
        assertEquals(List.of("xxhash.dll"), lib.dependencies);
    }
}
