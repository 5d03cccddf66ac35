/*
 * Holds a user's profile and converts it to and from the map stored as a document in the users
 * collection. getData writes the same keys that the map constructor reads (email, name, photo_url,
 * points, instructor, badges), so a profile read back has the fields that were written. The
 * workouts list is not part of that map: it starts empty and is filled from outside through
 * getWorkouts.
 */
package com.galrabex.kjtiger.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
    private String email; // ключ на документа в users
    private String name;
    private String photoUrl; // път до снимката в Storage
    private long points;
    private boolean instructor;
    private List<String> badges;
    private List<UserWorkout> workouts = new ArrayList<>(); // от подколекцията users/<email>/workouts

    /**
     * New accounts start with an empty photo path, zero points, no badges and instructor false.
     * The empty path stays stored until a picture is uploaded.
     */
    public User(String email, String name) {
        this.email = email;
        this.name = name;
        this.photoUrl = "";
        this.badges = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public User(Map<String, Object> firebaseData) { // Constructor for Firebase
        this.email = (String) firebaseData.get("email");
        this.name = (String) firebaseData.get("name");
        this.photoUrl = (String) firebaseData.get("photo_url");
        this.points = (long) firebaseData.get("points");
        this.instructor = (boolean) firebaseData.get("instructor");
        // Copies the stored list, so later edits to badges leave the map that was passed in
        // unchanged.
        this.badges = new ArrayList<>((List<String>) firebaseData.get("badges"));
    }

    public Map<String, Object> getData() { // Use with Firebase
        Map<String, Object> userData = new HashMap<>();
        userData.put("email", email);
        userData.put("name", name);
        userData.put("photo_url", photoUrl);
        userData.put("points", points);
        userData.put("instructor", instructor);
        // The badges list itself goes into the map, not a copy.
        userData.put("badges", badges);
        return userData;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public boolean isInstructor() {
        return instructor;
    }

    public List<String> getBadges() {
        return badges;
    }

    public void setBadges(List<String> badges) {
        this.badges = badges;
    }

    public List<UserWorkout> getWorkouts() {
        return workouts;
    }
}
