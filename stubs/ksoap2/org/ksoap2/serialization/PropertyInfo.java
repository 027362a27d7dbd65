// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo, written for this app's build and
// tests. It is not the real ksoap2 library: just a name and a value.
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;

    public PropertyInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
