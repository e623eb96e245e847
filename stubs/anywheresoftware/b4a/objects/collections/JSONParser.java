package anywheresoftware.b4a.objects.collections;

import org.json.JSONObject;

/** Stand-in for Basic4Android's JSON library; the app only writes JSON. */
public class JSONParser {
	public static class JSONGenerator {
		private JSONObject json;

		public void Initialize(Map map) {
			json = new JSONObject(map.getObject());
		}

		public String ToString() {
			return json.toString();
		}
	}
}
