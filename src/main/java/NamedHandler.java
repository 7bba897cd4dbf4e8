/**
 * Holds a name fixed at construction; subclasses define how a value is set and read back.
 */
abstract class NamedHandler {
    private String name;

    public abstract void setValue(Object value);

    public abstract Object getValue();

    public NamedHandler(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
