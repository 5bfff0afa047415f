/*
 * Holds the mod's settings in one shared Values object backed by a pretty-printed JSON file in the
 * Fabric config directory. load() writes defaults when the file is absent. Otherwise it parses and
 * range-checks the file, and on any failure it falls back to defaults while leaving the file as it
 * was. get() returns whichever object is current, so callers see replacements made by load().
 * setMaxSpeedBlocksPerSecond changes that object in place and rewrites the whole file.
 */
package dev.soldatra.controlledminecarts.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.soldatra.controlledminecarts.ControlledMinecarts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class ModConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("controlled_minecarts.json");
	private static Values values = new Values();

	private ModConfig() {}

	public static Values get() {
		return values;
	}

	/**
	 * Replaces the shared Values object rather than mutating it, so a reference taken from get()
	 * before this call keeps the old settings.
	 */
	public static void load() {
		if (!Files.exists(PATH)) {
			values = new Values();
			write();
			return;
		}

		try {
			Values parsed = GSON.fromJson(Files.readString(PATH), Values.class);
			// Gson yields null for an empty or whitespace-only file, so that case is routed into
			// the same fallback as malformed JSON.
			if (parsed == null) throw new IllegalArgumentException("config root is null");
			parsed.validate();
			values = parsed;
		} catch (Exception exception) {
			values = new Values();
			ControlledMinecarts.LOGGER.warn(
				"Invalid config at {}; using defaults without overwriting the file: {}",
				PATH,
				exception.getMessage()
			);
		}
	}

	private static void write() {
		try {
			Files.createDirectories(PATH.getParent());
			// Serialises every field of the current values, so a setter call also persists the
			// fields that were loaded unchanged.
			Files.writeString(PATH, GSON.toJson(values));
		} catch (IOException exception) {
			ControlledMinecarts.LOGGER.warn("Could not write default config {}: {}", PATH, exception.getMessage());
		}
	}

	public static synchronized void setMaxSpeedBlocksPerSecond(int speed) {
		// Uses the same bounds as validate(), so the saved file always reloads cleanly; for
		// example 60 becomes 50.0 and 5 becomes 10.0.
		values.maxSpeedBlocksPerSecond = Math.clamp(speed, 10, 50);
		write();
	}

	/**
	 * Gson builds this through its no-arg constructor, so any field missing from the JSON keeps
	 * the initializer value shown here.
	 */
	public static final class Values {
		public boolean enabled = true;
		public double maxSpeedBlocksPerSecond = 24.0D;
		public double accelerationPerTick = 0.035D;
		public double brakingPerTick = 0.08D;
		public double passiveFrictionPerTick = 0.002D;
		public double uphillSpeedMultiplier = 0.75D;
		public double downhillSpeedMultiplier = 1.05D;
		public double curveSpeedMultiplier = 0.72D;
		public double curveMaxSpeedBlocksPerSecond = 10.0D;
		public double slopeMaxSpeedBlocksPerSecond = 12.0D;
		public boolean allowPoweredRailBonus = true;
		public boolean derailProtection = true;
		public boolean collisionBrake = true;
		public boolean slowDownForUnloadedChunks = true;
		public boolean showSpeedHud = true;
		public boolean debugLogging = false;

		/**
		 * Checks only the numeric fields; booleans need no range check.
		 */
		private void validate() {
			requireFiniteRange("maxSpeedBlocksPerSecond", maxSpeedBlocksPerSecond, 10.0D, 50.0D);
			requireFiniteRange("accelerationPerTick", accelerationPerTick, 0.0D, 1.0D);
			requireFiniteRange("brakingPerTick", brakingPerTick, 0.0D, 2.0D);
			requireFiniteRange("passiveFrictionPerTick", passiveFrictionPerTick, 0.0D, 0.25D);
			requireFiniteRange("uphillSpeedMultiplier", uphillSpeedMultiplier, 0.1D, 2.0D);
			requireFiniteRange("downhillSpeedMultiplier", downhillSpeedMultiplier, 0.1D, 2.0D);
			requireFiniteRange("curveSpeedMultiplier", curveSpeedMultiplier, 0.1D, 1.0D);
			requireFiniteRange("curveMaxSpeedBlocksPerSecond", curveMaxSpeedBlocksPerSecond, 2.0D, 25.0D);
			requireFiniteRange("slopeMaxSpeedBlocksPerSecond", slopeMaxSpeedBlocksPerSecond, 5.0D, 25.0D);
		}

		private static void requireFiniteRange(String name, double value, double min, double max) {
			// NaN fails every comparison, so without the isFinite test a NaN would pass the range
			// check; infinities are rejected by the same test.
			if (!Double.isFinite(value) || value < min || value > max) {
				throw new IllegalArgumentException(name + " must be finite and in [" + min + ", " + max + "]");
			}
		}
	}
}
