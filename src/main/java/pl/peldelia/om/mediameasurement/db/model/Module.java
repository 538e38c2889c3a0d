package pl.peldelia.om.mediameasurement.db.model;

import java.util.Objects;

/**
 * A metering module of a CLU: its 8-character serial (name), index, type and measurement type id.
 * Two modules are equal when name, index and type match (the table's unique key), whatever their
 * database ids.
 */
public class Module {

    private long id;
    private final String name;
    private final int index;
    private final int type;
    private final long measurementTypeId;

    public Module(String name, int index, int type, long measurementTypeId) {
        this.name = name;
        this.index = index;
        this.type = type;
        this.measurementTypeId = measurementTypeId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public long getMeasurementTypeId() {
        return measurementTypeId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Module))
            return false;
        Module other = (Module) obj;
        return index == other.index && type == other.type && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, index, type);
    }

    @Override
    public String toString() {
        return "Module [id=" + id + ", name=" + name + ", index=" + index + ", type=" + type
                + ", measurementTypeId=" + measurementTypeId + "]";
    }
}
