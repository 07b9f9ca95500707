/*
 * Three shading colour classes with codes 1 to 3; only the code is stored, and the name argument
 * is not kept.
 */
package net.dalranor.mbdata.den;

public enum ShadingElementColourEn {

    CLEAR(1,"Clara"),
    AVERAGE(2,"Média"),
    DARK(3,"Escura");

    private int value;

    ShadingElementColourEn(int value,String name) {
        this.value=value;
    }

    public int toValue() {
        return value;
    }

}
