/*
 * Three gas supply types with codes 1 to 3 and Portuguese labels. Both GPL entries share the fuel
 * and differ only in network versus bottle supply.
 */
package net.dalranor.mproj.project.reh.den;

public enum NetworkGasTypeEn {
    NATURAL(1, "Natural"),
    GPL_NETWORK(2, "GPL(rede)"),
    GPL_BOTTLE(3, "GPL(garrafa)");

    private int value;
    private String name;

    NetworkGasTypeEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName() { return this.name; }

    public int toValue() { return this.value; }

    public static NetworkGasTypeEn fromValue(int value) {
        for (NetworkGasTypeEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    /**
     * Matches the label exactly, parentheses included, so "GPL (rede)" written with a space
     * returns null.
     */
    public static NetworkGasTypeEn fromName(String name) {
        for (NetworkGasTypeEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }
}
