package unnamed;

/**
 * The flags that ConfigFlags reads; each is off unless set.
 */
public class FlagValues {
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;

    public boolean isFlagA() {
        return flagA;
    }

    public boolean isFlagB() {
        return flagB;
    }

    public boolean isFlagC() {
        return flagC;
    }

    public boolean isFlagD() {
        return flagD;
    }

    public boolean isFlagE() {
        return flagE;
    }
}
