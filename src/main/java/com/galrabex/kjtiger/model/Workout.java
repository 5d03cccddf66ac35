/*
 * Holds one scheduled workout and converts it to and from the key-value map kept in Firebase.
 * getData writes snake_case keys and the map constructor reads the same keys back, so the two must
 * stay in step. Participants are carried as a list of JSON strings, each Participant encoded
 * separately with Gson. The first constructor builds a new workout and derives its id. The second
 * takes a known id, and the third restores every field, the id included, from a stored map.
 */
package com.galrabex.kjtiger.model;

import com.google.firebase.Timestamp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Workout {
    private Date dateTime; // начало на тренировката
    private String description; // описание
    private String id; // генерира се автоматично
    private String instructor; // ID на инструктора
    private String instructorName; // име на инструктора
    private String name; // име на тренировката
    private ArrayList<Participant> participants; // списък с участници
    private String place; // място на тренировката
    /**
     * Kept as long so it matches the Long that the map constructor casts back; the constructors
     * take int and widen it.
     */
    private long points; // точки за участие в тренировката

    public Workout(String instructor, Date dateTime, String description, String instructorName, String name, String place, int points) {
        this.instructor = instructor;
        this.dateTime = dateTime;
        this.description = description;
        this.instructorName = instructorName;
        this.name = name;
        this.place = place;
        this.points = points;
        participants = new ArrayList<>();
        // Id is the instructor id, an underscore and the creation time in whole seconds; e.g.
        // instructor "abc" at 12345678 ms gives "abc_12345". Two workouts by one instructor
        // created within the same second get equal ids.
        id = instructor + "_" + Long.valueOf(new Date().getTime() / 1000).toString(); // unique ID
    }

    /**
     * Rebuilds a workout under an id that is already known; the participant list starts empty, as
     * in the first constructor.
     */
    public Workout(String instructor, Date dateTime, String description, String instructorName, String name, String place, int points, String id) {
        this.instructor = instructor;
        this.dateTime = dateTime;
        this.description = description;
        this.instructorName = instructorName;
        this.name = name;
        this.place = place;
        this.points = points;
        participants = new ArrayList<>();
        this.id = id;
    }

    /**
     * Expects the keys getData writes: "date_time" must hold a Firebase Timestamp, "points" a Long
     * and "participants" a list of strings, or the casts and the loop throw. Only whole seconds of
     * the timestamp survive, because getSeconds() is multiplied back to milliseconds.
     */
    @SuppressWarnings("unchecked")
    public Workout(Map<String, Object> firebaseData) { // Constructor for Firebase
        this.dateTime = new Date(((Timestamp) firebaseData.get("date_time")).getSeconds() * 1000);
        this.description = (String) firebaseData.get("description");
        this.id = (String) firebaseData.get("id");
        this.instructor = (String) firebaseData.get("instructor");
        this.instructorName = (String) firebaseData.get("instructor_name");
        this.name = (String) firebaseData.get("name");
        this.participants = new ArrayList<>();
        Gson gson = new Gson();
        // Each entry is one JSON string decoded on its own into a Participant.
        for (String s : (List<String>) firebaseData.get("participants")) {
            Participant p = gson.fromJson(s, Participant.class);
            this.participants.add(p);
        }
        this.place = (String) firebaseData.get("place");
        this.points = (long) firebaseData.get("points");
    }

    /**
     * Inverse of the map constructor; the Date under "date_time" is stored by Firestore as a
     * timestamp, which is why the map constructor reads it back as a Timestamp.
     */
    public Map<String, Object> getData() { // Use with Firebase
        Map<String, Object> workoutData = new HashMap<>();
        workoutData.put("date_time", dateTime);
        workoutData.put("description", description);
        workoutData.put("id", id);
        workoutData.put("instructor", instructor);
        workoutData.put("instructor_name", instructorName);
        workoutData.put("name", name);
        workoutData.put("place", place);
        workoutData.put("points", points);
        // Same per-participant JSON encoding as getParticipantsStringList, so both give identical
        // lists for the same participants.
        List<String> p = new ArrayList<>();
        Gson gson = new Gson();
        for (Participant pp : participants) {
            p.add(gson.toJson(pp));
        }
        workoutData.put("participants", p);
        return workoutData;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstructor() {
        return instructor;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes made through it appear in the next getData.
     */
    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    /**
     * Yields exactly the value getData stores under "participants".
     */
    public List<String> getParticipantsStringList() {
        List<String> p = new ArrayList<>();
        Gson gson = new Gson();
        for (Participant pp : participants) {
            p.add(gson.toJson(pp));
        }
        return p;
    }

    public void setParticipants(ArrayList<Participant> participants) {
        this.participants = participants;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }
}
