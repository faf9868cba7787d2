/*
 * Builds Container and Mission models with Gson from the response's "containers" and "missions"
 * arrays during construction. processData passes them to MissionConfigurationManager only for the
 * "request" action. Each model is built from its whole element first. Nested objects (properties,
 * gamePrerequisites, gameUnlocks and each objective's data) are then parsed again into Gson
 * JsonObject trees and set on the model. A missing array leaves its list null, so the manager can
 * receive null for either list.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class MissionResponseEvent extends ResponseEvent {

    /**
     * null means the key was absent or parsing failed before it was reached. An empty list means
     * the array was present but empty.
     */
    private ArrayList<Container> receivedContainers = null;
    private ArrayList<Mission> receivedMissions = null;

    /*	|------------------------------------------------------------------------
     *	| Constructors
     *	|------------------------------------------------------------------------
     */

    MissionResponseEvent(ResponseEvent responseEvent) {
        // Any parse failure, including null responseData, jumps to the catch. The lists keep what
        // was added so far, and name, type, action and data are not copied.
        try {
            Gson gson = new Gson();

            if (responseEvent.responseData.has("containers")) {
                receivedContainers = new ArrayList<>();
                JSONArray containers = responseEvent.responseData.getJSONArray("containers");
                JsonParser containerJsonParser = new JsonParser();
                for (int i=0; i< containers.length(); i++) {
                    // Each element is converted to text and read by Gson, which fills the model's
                    // plain fields.
                    Container currentContainer = gson.fromJson(containers.getJSONObject(i).toString(), Container.class);
                    // If the current container has properties we parse the JsonObject
                    if (containers.getJSONObject(i).has("properties")) {
                        // The org.json object is turned into text and parsed into a Gson tree, so
                        // the model holds a JsonObject. A "properties" value that is not an object
                        // makes getJSONObject throw and stops all parsing.
                        currentContainer.setProperties((JsonObject) containerJsonParser.parse(containers.getJSONObject(i).getJSONObject("properties").toString()));
                    }
                    receivedContainers.add(currentContainer);
                }
            }
            if (responseEvent.responseData.has("missions")) {
                receivedMissions = new ArrayList<>();
                JSONArray missions = responseEvent.responseData.getJSONArray("missions");
                JsonParser missionJsonParser = new JsonParser();
                for (int i=0; i< missions.length(); i++) {
                    // The whole element is read first, so the model's objectives list exists
                    // before its data is filled in below.
                    Mission currentMission = gson.fromJson(missions.getJSONObject(i).toString(), Mission.class);

                    // If the current mission has properties we parse the JsonObject
                    if (missions.getJSONObject(i).has("properties")) {
                        currentMission.setProperties((JsonObject) missionJsonParser.parse(missions.getJSONObject(i).getJSONObject("properties").toString()));
                    }
                    // if the current missions has gamePrerequisites we parse the JsonObject
                    if (missions.getJSONObject(i).has("gamePrerequisites")) {
                        currentMission.setGamePrerequisites((JsonObject) missionJsonParser.parse(missions.getJSONObject(i).getJSONObject("gamePrerequisites").toString()));
                    }
                    // if the current missions has gameUnlocks we parse the JsonObject
                    if (missions.getJSONObject(i).has("gameUnlocks")) {
                        currentMission.setGameUnlocks((JsonObject) missionJsonParser.parse(missions.getJSONObject(i).getJSONObject("gameUnlocks").toString()));
                    }
                    // for loop to loop through objectives, to parse the data object
                    if (missions.getJSONObject(i).has("objectives")) {
                        JSONArray objectives = missions.getJSONObject(i).getJSONArray("objectives");
                        for (int y=0; y < objectives.length(); y++) {
                            // Objective y of the JSON array is matched by index to objective y of
                            // the Gson-built list, so both must line up. Every objective needs a
                            // "data" object, or getJSONObject throws and parsing stops.
                            JsonObject currentData = (JsonObject) missionJsonParser.parse(objectives.getJSONObject(y).getJSONObject("data").toString());
                            currentMission.getObjectives().get(y).setData(currentData);
                        }
                    }
                    receivedMissions.add(currentMission);
                }
            }

            setName(responseEvent.getName());
            setType(responseEvent.getType());
            setAction(responseEvent.getAction());
            this.responseData = responseEvent.responseData;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*	|------------------------------------------------------------------------
     *	| Getters
     *	|------------------------------------------------------------------------
     */

    public ArrayList<Container> getReceivedContainers() {
        // Returns the field itself, so callers share and can change the stored list.
        return receivedContainers;
    }

    public ArrayList<Mission> getReceivedMissions() {
        return receivedMissions;
    }

    /*	|------------------------------------------------------------------------
	 *	| Data processing
	 *	|------------------------------------------------------------------------
	 */

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for MissionResponseEvent");
        // Only the exact, case-sensitive action "request" is processed; any other action is
        // ignored.
        switch(getAction()) {
            case "request":
                MissionConfigurationManager.getInstance(context).processMissionConfig(receivedContainers, receivedMissions);
                break;
        }
    }
}
