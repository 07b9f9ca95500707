package net.dalranor.mproj.ventilation;

public class ExternalVentilationKernel {

    static {
        System.loadLibrary("dmventilation");
    }

    // Implemented in the native dmventilation library.
    public native String resolve(String jsonInput);
}
