/*
 * Collects int and String entries in a JSONObject and renders them as a JSON string; putting an
 * existing key replaces its value.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    private JSONObject json = new JSONObject();

    public JsonBuilder(){

    }

    public String toJsonString(){
        return json.toString();
    }

    public void put(String key,int value){
        try {
            if (json.has(key)) json.remove(key);
            json.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void put(String key,String value){
        // A JSONException is printed and swallowed, leaving the object without this entry.
        try {
            if (json.has(key)) json.remove(key);
            json.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
