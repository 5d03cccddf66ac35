package com.galrabex.kjtiger.model;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

/**
 * A workout the user checked in to, kept under users/<email>/workouts. Firestore stores it by its
 * getters, so the map constructor reads the same property names.
 */
public class UserWorkout {
    private String id;
    private String instructorName;
    private Date dateTime;
    private String name;
    private long points;

    public UserWorkout(String id, String instructorName, Date dateTime, String name, long points) {
        this.id = id;
        this.instructorName = instructorName;
        this.dateTime = dateTime;
        this.name = name;
        this.points = points;
    }

    public UserWorkout(Map<String, Object> firebaseData) { // Constructor for Firebase
        this.id = (String) firebaseData.get("id");
        this.instructorName = (String) firebaseData.get("instructorName");
        this.dateTime = ((Timestamp) firebaseData.get("dateTime")).toDate();
        this.name = (String) firebaseData.get("name");
        this.points = (long) firebaseData.get("points");
    }

    public String getId() {
        return id;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getName() {
        return name;
    }

    public long getPoints() {
        return points;
    }
}
