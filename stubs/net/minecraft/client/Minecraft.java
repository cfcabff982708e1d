// Stand-in for the host (Minecraft 1.12.2 client): the running game with its world, player,
// settings, font and current screen. The game tick, the frame and the key and mouse events are
// its own methods below; the stand-in client and the tests drive the game through them.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiGameOver;
import net.minecraft.client.gui.GuiOverlayDebug;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class Minecraft {
    private static final long TICK_NANOS = 50_000_000L;
    private static Minecraft instance;

    public GuiScreen field_71462_r;
    public WorldClient field_71441_e;
    public EntityPlayerSP field_71439_g;
    public GameSettings field_71474_y = new GameSettings();
    public FontRenderer field_71466_p = new FontRenderer();
    public File field_71412_D;
    public int field_71443_c;
    public int field_71440_d;

    private final TextureManager textureManager = new TextureManager();
    private final Framebuffer framebuffer;
    private Entity renderViewEntity;
    private long lastTickNanos;
    private int mouseX;
    private int mouseY;

    /**
     * A new game: a world with the player standing at 0, 64, 0, no screen, and no mods or event
     * listeners yet.
     */
    public Minecraft(File gameDirectory, int displayWidth, int displayHeight) {
        instance = this;
        MinecraftForge.EVENT_BUS.reset();
        Loader.instance().reset();
        KeyBinding.func_74506_a();
        this.field_71412_D = gameDirectory;
        this.field_71443_c = displayWidth;
        this.field_71440_d = displayHeight;
        this.framebuffer = new Framebuffer(displayWidth, displayHeight);
        this.field_71441_e = new WorldClient();
        this.field_71439_g = new EntityPlayerSP(field_71441_e, field_71474_y);
        this.renderViewEntity = field_71439_g;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public void func_147108_a(GuiScreen screen) {
        // A dead player's null screen becomes the death screen, as in Minecraft, but a null world
        // gives no main menu here, unlike Minecraft, which opens one.
        if (screen == null && field_71439_g != null && field_71439_g.func_110143_aJ() <= 0.0F) {
            screen = new GuiGameOver();
        }
        GuiOpenEvent event = new GuiOpenEvent(screen);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        screen = event.getGui();
        GuiScreen old = field_71462_r;
        if (old != null && screen != old) {
            old.func_146281_b();
        }
        field_71462_r = screen;
        // Opening a screen here does not release held key bindings, unlike Minecraft, which
        // unpresses them all.
        if (screen != null) {
            ScaledResolution resolution = new ScaledResolution(this);
            screen.func_146280_a(this, resolution.func_78326_a(), resolution.func_78328_b());
        }
    }

    public void func_175607_a(Entity entity) {
        renderViewEntity = entity;
    }

    public Entity func_175606_aa() {
        return renderViewEntity;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public Framebuffer func_147110_a() {
        return framebuffer;
    }

    /**
     * One game tick, 50 ms of real time after the last one, followed by one frame.
     */
    public void runTick() {
        // Each call runs exactly one tick and sleeps to keep 50 ms spacing, whereas the game's
        // timer runs as many ticks as real time has covered.
        long wait = lastTickNanos + TICK_NANOS - System.nanoTime();
        if (lastTickNanos != 0L && wait > 0L) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
        lastTickNanos = System.nanoTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71462_r != null) {
            field_71462_r.func_73876_c();
        }
        if (field_71439_g != null) {
            field_71439_g.onUpdate();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        runFrame();
    }

    public void runFrame() {
        field_71466_p.beginFrame();
        // Partial ticks are always 0 in this stub, while the game passes the fraction of a tick
        // elapsed.
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0.0F));
        RenderGameOverlayEvent.Pre overlay = new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.ALL);
        if (!MinecraftForge.EVENT_BUS.post(overlay) && field_71474_y.field_74330_P) {
            new GuiOverlayDebug(this).func_175237_a(new ScaledResolution(this));
        }
        if (field_71462_r != null) {
            field_71462_r.func_73863_a(mouseX, mouseY, 0.0F);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0.0F));
    }

    /**
     * A key goes down: the open screen's keyboard handler gets it, and its bindings are held with
     * one press counted.
     */
    public void pressKey(int keyCode, char character) {
        Keyboard.setEvent(keyCode, character, true);
        KeyBinding.func_74510_a(keyCode, true);
        KeyBinding.func_74507_a(keyCode);
        sendKeyToScreen();
    }

    public void releaseKey(int keyCode) {
        Keyboard.setEvent(keyCode, '\0', false);
        KeyBinding.func_74510_a(keyCode, false);
        if (keyCode == Keyboard.KEY_F3) {
            field_71474_y.field_74330_P = !field_71474_y.field_74330_P;
        }
        sendKeyToScreen();
    }

    /**
     * A character typed into the open screen, with the key it is on where there is one.
     */
    public void typeCharacter(char character) {
        int keyCode = Keyboard.getKeyIndex(String.valueOf(Character.toUpperCase(character)));
        Keyboard.setEvent(keyCode, character, true);
        sendKeyToScreen();
        Keyboard.setEvent(keyCode, character, false);
    }

    /**
     * The pointer moves to x, y in GUI coordinates and the button is pressed and released there.
     */
    public void click(int x, int y, int button) {
        movePointer(x, y);
        sendMouseEvent(button, true, 0);
        sendMouseEvent(button, false, 0);
    }

    public void wheel(int amount) {
        sendMouseEvent(-1, false, amount);
    }

    /**
     * The player's health drops to 0 and the death screen shows.
     */
    public void killPlayer() {
        field_71439_g.setHealth(0.0F);
        func_147108_a(new GuiGameOver());
    }

    /**
     * A new player object at the spawn point, with no screen.
     */
    public void respawnPlayer() {
        field_71439_g = new EntityPlayerSP(field_71441_e, field_71474_y);
        renderViewEntity = field_71439_g;
        func_147108_a(null);
    }

    private void movePointer(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    private void sendMouseEvent(int button, boolean pressed, int wheel) {
        int scale = new ScaledResolution(this).func_78325_e();
        Mouse.setEvent(mouseX * scale, field_71440_d - mouseY * scale - 1, button, pressed, wheel);
        if (field_71462_r != null) {
            try {
                field_71462_r.func_146274_d();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    private void sendKeyToScreen() {
        if (field_71462_r != null) {
            try {
                field_71462_r.handleKeyboardInput();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }
}
