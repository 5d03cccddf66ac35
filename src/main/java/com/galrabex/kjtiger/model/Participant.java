package com.galrabex.kjtiger.model;

/**
 * A workout participant, stored inside the workout as a Gson JSON string.
 */
public class Participant {
    private String name;
    private String photo; // път до снимката в Storage

    public Participant(String name, String photo) {
        this.name = name;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
