/*
 * Builds an ImageStructure from whichever JSON shape the image arrives in: an object with url,
 * width and height keys, an array of [url, width, height], or a bare value. Any exception is
 * logged to Crashlytics and printed, and the partly filled structure is returned instead of
 * thrown.
 */
package com.zalverel.object;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class ImageDeserializer implements JsonDeserializer<Image.ImageStructure> {
	@Override
	public Image.ImageStructure deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Image.ImageStructure image = new Image.ImageStructure();
		try {
			if (json instanceof JsonObject) {
				JsonElement urlElement = ((JsonObject) json).get(IMAGE_FIELDS.URL);
				if (urlElement != null) {
					// A JSON null url becomes "", and missing keys keep the defaults.
					image.url = getNullAsEmptyString(urlElement);
				}

				JsonElement widthElement = ((JsonObject) json).get(IMAGE_FIELDS.WIDTH);
				if (widthElement != null) {
					image.width = widthElement.getAsInt();
				}

				JsonElement heightElement = ((JsonObject) json).get(IMAGE_FIELDS.HEIGHT);
				if (heightElement != null) {
					image.height = heightElement.getAsInt();
				}
			} else if (json instanceof JsonArray) {
				// Fields are set in order, so a two-element array keeps its url and width before
				// get(2) throws into the catch.
				image.url = getNullAsEmptyString(((JsonArray) json).get(0));
				image.width = ((JsonArray) json).get(1).getAsInt();
				image.height = ((JsonArray) json).get(2).getAsInt();
			} else if (json instanceof JsonPrimitive) {
				// The literal "false" leaves the url empty; any other primitive, a number for
				// example, becomes the url as text.
				if (!json.getAsString().equals("false")) {
					image.url = json.getAsString();
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		return image;
	}

	private String getNullAsEmptyString(JsonElement urlElement) {
		return urlElement.isJsonNull() ? "" : urlElement.getAsString();
	}

	public static class IMAGE_FIELDS {
		public static String URL = "url";
		public static String WIDTH = "width";
		public static String HEIGHT = "height";
	}
}
