package app.model;

/**
 * A passenger of a street service (dni, name, address, phone); CategoryAdapter shows it as a card.
 */
public class Passenger {
    private final String dni, name, address, phone;

    public Passenger(String dni, String name, String address, String phone) {
        this.dni = dni;
        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    public String getDni() {
        return dni;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }
}
