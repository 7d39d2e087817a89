// Stand-in for CraftBukkit 1.7.10 (see README): written from the plugin's calls, not from the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public class FireworkEffect {

	public enum Type {
		BALL_LARGE
	}

	private final String text;

	FireworkEffect(String text) {
		this.text = text;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return text;
	}

	public static class Builder {

		/**
		 * Bukkit's builder starts at BALL.
		 */
		private Type type = Type.BALL_LARGE;
		private final List<Color> colors = new ArrayList<Color>();
		private final List<Color> fades = new ArrayList<Color>();

		public Builder with(Type type) {
			this.type = type;
			return this;
		}

		public Builder withColor(Color color) {
			colors.add(color);
			return this;
		}

		public Builder withFade(Color color) {
			fades.add(color);
			return this;
		}

		public FireworkEffect build() {
			// Bukkit refuses to build an effect without a colour; this stub builds one anyway.
			return new FireworkEffect(type + " " + colors + (fades.isEmpty() ? "" : " fading to " + fades));
		}
	}
}
