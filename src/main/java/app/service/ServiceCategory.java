/*
 * A plain id and name pair, with public mutable fields and no validation.
 */
package app.service;

/**
 * A service desk theme.
 */
public class ServiceCategory {

    public int id;
    public String name;

    public ServiceCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
