package app.model;

/**
 * One choice of a list option: its value (id), name and description.
 */
public class TariffOption {

    protected int id;
    protected String name;
    protected String description;

    public TariffOption(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() { return id; }
    public int getValue() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
}
