/*
 * Owns the camera entity that stands in for the viewpoint during replay. activate builds a fresh
 * camera in the given world, saves field_74320_O, forces it to 0, and hands the camera to
 * func_175607_a. updatePose moves the camera, and deactivate restores the view and the saved
 * setting. The camera and its world are tracked together, so callers can check that the camera
 * still matches the current world.
 */
package com.valrenia.localreplay.replay.camera;

import com.valrenia.localreplay.replay.playback.ReplayPose;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;

public final class ReplayCameraManager {
    /**
     * A name-based UUID built from a fixed string, so every camera gets the same id on every run.
     */
    private static final UUID CAMERA_UUID = UUID.nameUUIDFromBytes("localreplay-camera".getBytes(StandardCharsets.UTF_8));
    private final Minecraft minecraft;
    private ReplayCameraEntity camera;
    private WorldClient cameraWorld;
    private int previousThirdPersonView;
    private boolean perspectiveCaptured;

    public ReplayCameraManager(Minecraft minecraft) {
        if (minecraft == null) throw new IllegalArgumentException("minecraft cannot be null");
        this.minecraft = minecraft;
    }

    public void activate(WorldClient world, ReplayPose initialPose) {
        if (world == null) throw new IllegalArgumentException("world cannot be null");
        if (initialPose == null) throw new IllegalArgumentException("initialPose cannot be null");
        // Releases any earlier camera first and restores its saved setting. Otherwise the value
        // captured next would be the forced 0 rather than the setting from before replay.
        deactivate();

        GameProfile profile = new GameProfile(CAMERA_UUID, "LocalReplayCamera");
        this.camera = new ReplayCameraEntity(world, profile);
        this.cameraWorld = world;
        this.previousThirdPersonView = minecraft.field_71474_y.field_74320_O;
        // perspectiveCaptured lets deactivate restore the saved setting exactly once.
        this.perspectiveCaptured = true;

        // Keep the real world/player alive, but render through an isolated camera while replay is active.
        minecraft.field_71474_y.field_74320_O = 0;
        // The pose is applied before the camera is handed over, so the first frame through it is
        // already at the initial pose.
        updatePose(initialPose);
        minecraft.func_175607_a(camera);
    }

    public void updatePose(ReplayPose pose) {
        // Does nothing without a camera or a pose.
        if (camera == null || pose == null) return;
        camera.applyPose(pose.getX(), pose.getY(), pose.getZ(), pose.getYaw(), pose.getPitch());
    }

    public boolean isActive() {
        return camera != null;
    }

    public boolean isValidFor(WorldClient world) {
        return camera != null && cameraWorld == world;
    }

    public void deactivate() {
        if (camera == null) return;
        Entity currentView = minecraft.func_175606_aa();
        // Switches back to the player only if func_175606_aa still returns the camera, so a view
        // entity set elsewhere in the meantime is left alone.
        if (currentView == camera) {
            minecraft.func_175607_a(minecraft.field_71439_g);
        }
        if (perspectiveCaptured) {
            minecraft.field_71474_y.field_74320_O = previousThirdPersonView;
            perspectiveCaptured = false;
        }
        camera = null;
        cameraWorld = null;
    }
}
