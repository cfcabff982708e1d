/*
 * Shows a scrollable table of the replay files in the replay directory, newest first, and lets the
 * user open, rename or delete one, open the folder, or go to settings. The setup method computes
 * every layout value once in scaled design units and builds the action buttons. Input handlers
 * convert raw mouse positions through the same scale before hit testing, and drawing runs between
 * the scale context's begin and end. The entries list, selectedIndex and scrollOffset are shared
 * by all of these; refreshEntries rebuilds the list and then re-clamps the selection and the
 * scroll. Rename and delete run as modals: while renameField or pendingDelete is non-null, input
 * goes only to the modal, and cancelModal clears both.
 */
package com.valrenia.localreplay.gui.screen;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.gui.GuiContainer;
import com.valrenia.localreplay.gui.component.Button;
import com.valrenia.localreplay.gui.component.Panel;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;
import com.valrenia.localreplay.gui.theme.UiScaleContext;
import com.valrenia.localreplay.replay.ReplayController;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.io.ReplayFileException;
import com.valrenia.localreplay.replay.io.ReplayFileIO;
import com.valrenia.localreplay.replay.io.ReplayFileSummary;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Browser for the replay files in the replay directory. Double-click opens the selected replay.
 */
public final class ReplayLibraryScreen extends GuiScreen {
    /**
     * Longest gap in milliseconds between two left clicks on the same row for the second click to
     * open it. The comparison is inclusive, so a gap of exactly 275 ms still opens.
     */
    private static final long DOUBLE_CLICK_MS = 275L;

    /**
     * Asked to open a loaded replay and passed on to ReplayScreen. The constructor rejects null.
     */
    private final ReplayController controller;
    /**
     * Shown again by the CLOSE button or Escape. The constructor does not check it for null.
     */
    private final GuiScreen returnScreen;
    /**
     * Holds only the root panel with the bottom action buttons. Modal buttons are kept outside it
     * and handled by hand.
     */
    private final GuiContainer ui = new GuiContainer();
    /**
     * Rebuilt by refreshEntries during setup and after a rename, a delete or a failed open. It is
     * sorted newest first and indexed by selectedIndex and scrollOffset.
     */
    private final List<LibraryEntry> entries = new ArrayList<LibraryEntry>();

    /**
     * Null when LocalReplayMod gives no paths. Listing and opening the folder then report the
     * directory as unavailable, commitRename does nothing, and the folder button is disabled.
     */
    private Path replayDirectory;

    /**
     * Table box and row geometry in design units. Setup computes these once, and both drawing and
     * hit testing read them. visibleRows is at least 1 after setup.
     */
    private int tableX;
    private int tableY;
    private int tableWidth;
    private int tableHeight;
    private int headerHeight;
    private int rowHeight;
    private int visibleRows;
    /**
     * Index of the entry drawn in the first row. It is kept within 0 to maxScrollOffset().
     */
    private int scrollOffset;
    /**
     * The page is a centered column. Title, table and action row all share its left edge and
     * width.
     */
    private int pageLeft;
    private int pageWidth;
    private int actionsY;
    private int actionsHeight;
    /**
     * X position of the vertical divider drawn between DELETE and OPEN FOLDER.
     */
    private int actionSeparatorX;
    /**
     * Minus one means no selection. Otherwise it indexes entries.
     */
    private int selectedIndex = -1;

    private Button openButton;
    private Button renameButton;
    private Button deleteButton;
    private Button openFolderButton;
    private Button settingsButton;
    private Button closeButton;

    /**
     * Non-null only while the rename modal is open, so it also serves as that modal's flag.
     */
    private GuiTextField renameField;
    private LibraryEntry renameEntry;
    /**
     * Non-null only while the delete confirmation is open.
     */
    private LibraryEntry pendingDelete;
    /**
     * Built by startRename or startDelete and never added to ui, so this screen forwards clicks,
     * releases and rendering to them itself.
     */
    private Button modalPrimaryButton;
    private Button modalCancelButton;

    private String statusText = "";
    private int statusColor = LocalReplayTheme.TEXT_MUTED;
    /**
     * Absolute time at which the status text is cleared. Zero means no deadline is pending.
     */
    private long statusUntilMillis;

    /**
     * The row and time of the previous left click on a row, used to detect a double click.
     */
    private int lastClickIndex = -1;
    private long lastClickMillis;

    /**
     * Null until setup runs. Every mouse and draw handler returns early while it is null.
     */
    private UiScaleContext uiScale;
    private int uiWidth;
    private int uiHeight;

    public ReplayLibraryScreen(ReplayController controller, GuiScreen returnScreen) {
        if (controller == null)
            throw new IllegalArgumentException("controller cannot be null");
        this.controller = controller;
        this.returnScreen = returnScreen;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Calls getPaths() twice. A null result leaves replayDirectory null, which refreshEntries
        // and the buttons then report.
        replayDirectory = LocalReplayMod.getPaths() == null
                ? null
                : LocalReplayMod.getPaths().getReplaysDirectory();
        // The virtual width and height are the design-space size in which every u() value and
        // every coordinate below is measured.
        uiScale = UiScaleContext.forScreen(field_146297_k, field_146294_l, field_146295_m);
        uiWidth = uiScale.getVirtualWidth();
        uiHeight = uiScale.getVirtualHeight();

        final int outer = u(26);
        // The page is u(620) wide but at least 320 and no wider than the room inside two outer
        // margins, unless that room is under 320. Taking u(n) as n, with uiWidth 500: min(620,
        // max(320, 448)) = 448, and pageLeft = (500-448)/2 = 26.
        this.pageWidth = Math.min(Math.max(u(620), 320), Math.max(320, uiWidth - outer * 2));
        this.pageLeft = (uiWidth - pageWidth) / 2;
        final int titleHeight = Math.max(u(44), 24);
        final int top = u(24);
        final int gap = Math.max(2, u(10));
        this.headerHeight = Math.max(u(38), 20);
        this.rowHeight = Math.max(u(46), 24);
        this.actionsHeight = Math.max(u(36), 18);
        final int bottomPad = u(22);
        final int statusHeight = Math.max(u(20), 10);

        this.tableX = pageLeft;
        this.tableY = top + titleHeight;
        this.tableWidth = pageWidth;
        // The action row is anchored to the bottom edge. The table then fills the space between
        // the title and the status line above that row.
        this.actionsY = uiHeight - bottomPad - actionsHeight;
        // The table is never shorter than the header plus one row, whatever the window height.
        this.tableHeight = Math.max(headerHeight + rowHeight,
                actionsY - statusHeight - gap - tableY);
        // Counts whole rows only. Example: tableHeight 300, header 38 and row 46 give 262/46 = 5
        // rows, and the 32-unit strip left over holds no row.
        this.visibleRows = Math.max(1, (tableHeight - headerHeight) / rowHeight);

        // The root panel spans the whole virtual screen without a border and only serves as the
        // parent of the action buttons.
        final Panel root = new Panel(0, 0, uiWidth, uiHeight, 0, 0);
        root.setBorder(false);

        final int actionGap = Math.max(2, u(7));
        final int openW = Math.max(u(70), 38);
        final int renameW = Math.max(u(82), 42);
        final int deleteW = Math.max(u(76), 40);
        final int folderW = Math.max(u(112), 58);
        final int settingsW = Math.max(u(92), 48);
        final int closeW = Math.max(u(72), 38);
        // The left group runs left to right: OPEN, RENAME, DELETE, each followed by actionGap.
        int x = pageLeft;
        openButton = new Button(x, actionsY, openW, actionsHeight, "OPEN", this::openSelected);
        openButton.setStyle(Button.Style.PRIMARY);
        root.addChild(openButton);
        x += openW + actionGap;
        renameButton = new Button(x, actionsY, renameW, actionsHeight, "RENAME", this::startRename);
        root.addChild(renameButton);
        x += renameW + actionGap;
        deleteButton = new Button(x, actionsY, deleteW, actionsHeight, "DELETE", this::startDelete);
        deleteButton.setStyle(Button.Style.DANGER);
        root.addChild(deleteButton);
        x += deleteW + actionGap;
        // The divider sits u(4) past the gap after DELETE. OPEN FOLDER starts u(10) beyond the
        // divider.
        actionSeparatorX = x + u(4);
        x = actionSeparatorX + u(10);
        openFolderButton = new Button(x, actionsY, folderW, actionsHeight, "OPEN FOLDER", this::openFolder);
        root.addChild(openFolderButton);

        // The right group is laid out from the page's right edge leftward: CLOSE flush right, then
        // SETTINGS one gap to its left.
        int right = pageLeft + pageWidth;
        closeButton = new Button(right - closeW, actionsY, closeW, actionsHeight, "CLOSE", this::closeLibrary);
        root.addChild(closeButton);
        right -= closeW + actionGap;
        settingsButton = new Button(right - settingsW, actionsY, settingsW, actionsHeight, "SETTINGS",
                this::openSettings);
        root.addChild(settingsButton);
        ui.setRoot(root);

        // Drops any modal left from a previous run, because its field and buttons were placed for
        // the old layout.
        renameField = null;
        renameEntry = null;
        pendingDelete = null;
        modalPrimaryButton = null;
        modalCancelButton = null;
        // No path is preferred here, so the first entry becomes selected if any exist.
        refreshEntries(null);
        updateButtonState();
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        if (renameField != null)
            renameField.func_146178_a();
        // A zero deadline means the status is not timed, so nothing is cleared.
        if (statusUntilMillis > 0L && System.currentTimeMillis() >= statusUntilMillis) {
            statusUntilMillis = 0L;
            statusText = "";
        }
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (renameField != null) {
            if (keyCode == Keyboard.KEY_ESCAPE) {
                cancelModal();
            } else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
                commitRename();
            } else {
                renameField.func_146201_a(typedChar, keyCode);
            }
            return;
        }
        // Delete also confirms here, so pressing Delete twice, once to open this modal and once to
        // confirm, removes the file.
        if (pendingDelete != null) {
            if (keyCode == Keyboard.KEY_ESCAPE)
                cancelModal();
            else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER
                    || keyCode == Keyboard.KEY_DELETE)
                confirmDelete();
            return;
        }

        // Without a modal, Escape leaves the library. With a modal, the branches above make it
        // close just the modal.
        if (keyCode == Keyboard.KEY_ESCAPE) {
            closeLibrary();
        } else if (keyCode == Keyboard.KEY_UP) {
            moveSelection(-1);
        } else if (keyCode == Keyboard.KEY_DOWN) {
            moveSelection(1);
        } else if (keyCode == Keyboard.KEY_RETURN || keyCode == Keyboard.KEY_NUMPADENTER) {
            openSelected();
        } else if (keyCode == Keyboard.KEY_F2) {
            startRename();
        } else if (keyCode == Keyboard.KEY_DELETE) {
            startDelete();
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        if (uiScale == null)
            return;
        mouseX = uiScale.toDesignX(mouseX);
        mouseY = uiScale.toDesignY(mouseY);
        // The text field sees the click first. Then the primary button gets it, and if it did not
        // take it, the cancel button does. Nothing behind the modal receives the click.
        if (renameField != null) {
            renameField.func_146192_a(mouseX, mouseY, mouseButton);
            if (modalPrimaryButton != null && modalPrimaryButton.mouseClicked(mouseX, mouseY, mouseButton))
                return;
            if (modalCancelButton != null)
                modalCancelButton.mouseClicked(mouseX, mouseY, mouseButton);
            return;
        }

        // While a delete is pending, only the two modal buttons can receive the click.
        if (pendingDelete != null) {
            if (modalPrimaryButton != null && modalPrimaryButton.mouseClicked(mouseX, mouseY, mouseButton))
                return;
            if (modalCancelButton != null)
                modalCancelButton.mouseClicked(mouseX, mouseY, mouseButton);
            return;
        }

        // Only the left button selects rows. Other buttons, and left clicks outside the row area,
        // fall through to the button panel.
        if (mouseButton == 0 && isInsideRows(mouseX, mouseY)) {
            // Integer division maps the design-space y onto a row. Example: with header 38 and row
            // height 46, y = tableY+100 gives row 1. The strip below the last drawn row is no row.
            final int row = (mouseY - (tableY + headerHeight)) / rowHeight;
            final int index = scrollOffset + row;
            // row < visibleRows rejects the leftover strip below the last full row. The index
            // check rejects empty rows when the list is shorter than the table.
            if (row < visibleRows && index >= 0 && index < entries.size()) {
                selectedIndex = index;
                ensureSelectionVisible();
                updateButtonState();
                long now = System.currentTimeMillis();
                // A second click opens only if it lands on the same index within 275 ms. Clicks at
                // 1000 and 1200 ms on row 4 open it; a click on row 5 at 1200 ms only selects row
                // 5.
                if (lastClickIndex == index && (now - lastClickMillis) <= DOUBLE_CLICK_MS)
                    openSelected();
                // The click is recorded after the check, so the next click is compared against
                // this one.
                lastClickIndex = index;
                lastClickMillis = now;
                return;
            }
        }

        ui.mouseClicked(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (uiScale == null)
            return;
        mouseX = uiScale.toDesignX(mouseX);
        mouseY = uiScale.toDesignY(mouseY);
        if (modalPrimaryButton != null)
            modalPrimaryButton.mouseReleased(mouseX, mouseY, state);
        if (modalCancelButton != null)
            modalCancelButton.mouseReleased(mouseX, mouseY, state);
        if (renameField == null && pendingDelete == null)
            ui.mouseReleased(mouseX, mouseY, state);
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        if (renameField != null || pendingDelete != null)
            return;
        final int wheel = Mouse.getEventDWheel();
        if (wheel == 0 || entries.size() <= visibleRows)
            return;
        if (uiScale == null)
            return;
        // This method takes no position, so the pointer is derived from the current mouse event
        // and then converted to design space.
        final int mx = uiScale.toDesignX(mouseX());
        final int my = uiScale.toDesignY(mouseY());
        if (mx < tableX || mx >= tableX + tableWidth || my < tableY || my >= tableY + tableHeight)
            return;
        final int direction = wheel > 0 ? -1 : 1;
        // The offset is clamped to the valid range. Example: offset 5, maximum 6, scrolling down
        // gives 8, which is clamped to 6.
        scrollOffset = clamp(scrollOffset + direction * 3, 0, maxScrollOffset());
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        if (uiScale == null)
            return;
        final TrueTypeRenderer tr = LocalReplayMod.getTrueTypeRenderer();
        final int ux = uiScale.toDesignX(mouseX);
        final int uy = uiScale.toDesignY(mouseY);
        uiScale.begin();
        try {
            Gui.func_73734_a(0, 0, uiWidth, uiHeight, LocalReplayTheme.CANVAS);

            final int top = u(24);
            tr.drawString("Replay Library", pageLeft, top, LocalReplayTheme.TEXT_STRONG,
                    FontRole.UI_SEMIBOLD);
            // One entry gives "1 replay"; zero or several give "0 replays", "7 replays" and so on.
            String count = entries.size() + (entries.size() == 1 ? " replay" : " replays");
            int countW = tr.getStringWidth(count, FontRole.MONO);
            // The count is right-aligned by subtracting its measured width from the page's right
            // edge.
            tr.drawString(count, pageLeft + pageWidth - countW, top, LocalReplayTheme.TEXT_MUTED,
                    FontRole.MONO);

            drawTable(tr, ux, uy);
            drawStatus(tr);

            if (actionSeparatorX > pageLeft) {
                final int sy = actionsY + u(5);
                ModernUiDraw.verticalLine(actionSeparatorX, sy, actionsY + actionsHeight - u(5),
                        LocalReplayTheme.LINE);
            }

            // The button panel is drawn after the table so the buttons sit on top of it.
            ui.render(tr, ux, uy, partialTicks);
            if (renameField != null)
                drawRenameModal(tr, ux, uy, partialTicks);
            else if (pendingDelete != null)
                drawDeleteModal(tr, ux, uy, partialTicks);
        } finally {
            uiScale.end();
        }
    }

    private void drawTable(TrueTypeRenderer tr, int mouseX, int mouseY) {
        // Draws the frame, the header and only the slice of entries starting at scrollOffset that
        // fits in visibleRows.
        final int radius = Math.max(3, u(9));
        ModernUiDraw.roundedBorder(tableX, tableY, tableX + tableWidth, tableY + tableHeight,
                radius, LocalReplayTheme.LINE, LocalReplayTheme.SURFACE);

        // The columns take 52, 16 and 14 percent, and the version column gets the remainder, so
        // the four widths add up exactly to tableWidth. Example: at 620 they are 322, 99, 86 and
        // 113.
        final int nameW = Math.max(1, (int) Math.floor(tableWidth * 0.52));
        final int durationW = Math.max(1, (int) Math.floor(tableWidth * 0.16));
        final int ticksW = Math.max(1, (int) Math.floor(tableWidth * 0.14));
        final int mcW = Math.max(1, tableWidth - nameW - durationW - ticksW);
        final int nameX = tableX;
        final int durationX = nameX + nameW;
        final int ticksX = durationX + durationW;
        final int mcX = ticksX + ticksW;

        // The header fill starts radius below the top, so the rounded top corners of the border
        // stay visible.
        Gui.func_73734_a(tableX + 1, tableY + radius, tableX + tableWidth - 1,
                tableY + headerHeight, LocalReplayTheme.SURFACE_SUBTLE);
        ModernUiDraw.horizontalLine(tableX + 1, tableX + tableWidth - 1, tableY + headerHeight,
                LocalReplayTheme.LINE);
        drawHeaderText(tr, "FILENAME", nameX, nameW, false);
        drawHeaderText(tr, "DURATION", durationX, durationW, true);
        drawHeaderText(tr, "TICKS", ticksX, ticksW, true);
        drawHeaderText(tr, "MC VERSION", mcX, mcW, true);

        // With no entries, the message is centered in the body area below the header, and no rows
        // are drawn.
        if (entries.isEmpty()) {
            tr.drawCenteredString("No replays", tableX + tableWidth * 0.5F,
                    tableY + headerHeight + (tableHeight - headerHeight) * 0.5F,
                    LocalReplayTheme.TEXT_FAINT, FontRole.UI);
            return;
        }

        final int firstY = tableY + headerHeight;
        // Stops at the list end when fewer than visibleRows entries remain after scrollOffset.
        final int end = Math.min(entries.size(), scrollOffset + visibleRows);
        for (int index = scrollOffset; index < end; index++) {
            final int row = index - scrollOffset;
            final int y = firstY + row * rowHeight;
            LibraryEntry entry = entries.get(index);
            boolean selected = index == selectedIndex;
            // Hover is tested per row. The selection highlight takes precedence over the hover
            // highlight.
            boolean hovered = mouseX >= tableX && mouseX < tableX + tableWidth
                    && mouseY >= y && mouseY < y + rowHeight;
            if (selected) {
                Gui.func_73734_a(tableX + 1, y, tableX + tableWidth - 1, y + rowHeight,
                        LocalReplayTheme.SURFACE_SELECTED);
                // A narrow accent bar, at least 3 units wide, marks the left edge of the selected
                // row.
                Gui.func_73734_a(tableX + 1, y, tableX + Math.max(3, u(4)), y + rowHeight,
                        LocalReplayTheme.FOCUS);
            } else if (hovered) {
                Gui.func_73734_a(tableX + 1, y, tableX + tableWidth - 1, y + rowHeight,
                        LocalReplayTheme.SURFACE_RAISED);
            }
            ModernUiDraw.horizontalLine(tableX + 1, tableX + tableWidth - 1, y + rowHeight,
                    LocalReplayTheme.LINE);

            // Entries whose summary could not be read use the same color as error status messages.
            final int textColor = entry.isValid() ? LocalReplayTheme.TEXT : 0xFFE26D74;
            // The name is cut to fit its column minus u(18), which leaves room for the u(10) left
            // inset.
            String fileName = ellipsize(tr, entry.getFileName(), Math.max(1, nameW - u(18)),
                    FontRole.UI);
            drawRowLeft(tr, fileName, nameX + u(10), y, rowHeight, textColor, FontRole.UI);

            if (entry.isValid()) {
                // Duration and tick count both come from the summary's tick count; formatDuration
                // turns ticks into time.
                drawRowCentered(tr, formatDuration(entry.summary.getTickCount()), durationX,
                        durationW, y, rowHeight, LocalReplayTheme.TEXT_MUTED, FontRole.MONO);
                drawRowCentered(tr, Integer.toString(entry.summary.getTickCount()), ticksX,
                        ticksW, y, rowHeight, LocalReplayTheme.TEXT_MUTED, FontRole.MONO);
                drawRowCentered(tr, entry.summary.getMinecraftVersion(), mcX, mcW, y, rowHeight,
                        LocalReplayTheme.TEXT_MUTED, FontRole.MONO);
            } else {
                drawRowCentered(tr, "INVALID", durationX, durationW, y, rowHeight, 0xFFE26D74,
                        FontRole.UI);
                drawRowCentered(tr, "--", ticksX, ticksW, y, rowHeight, LocalReplayTheme.TEXT_FAINT,
                        FontRole.MONO);
                drawRowCentered(tr, "--", mcX, mcW, y, rowHeight, LocalReplayTheme.TEXT_FAINT,
                        FontRole.MONO);
            }
        }
    }

    private void drawHeaderText(TrueTypeRenderer tr, String text, int x, int w,
            boolean centered) {
        if (centered) {
            tr.drawCenteredString(text, x + w * 0.5F, tableY + headerHeight * 0.5F,
                    LocalReplayTheme.TEXT_FAINT, FontRole.UI);
        } else {
            tr.drawString(text, x + u(10),
                    tableY + Math.max(1, (headerHeight - tr.getLineHeight(FontRole.UI)) / 2),
                    LocalReplayTheme.TEXT_FAINT, FontRole.UI);
        }
    }

    private static void drawRowCentered(TrueTypeRenderer tr, String text, int x, int w,
            int y, int h, int color, FontRole role) {
        // Receives the center point as floats, not the top-left corner.
        tr.drawCenteredString(text, x + w * 0.5F, y + h * 0.5F, color, role);
    }

    private static void drawRowLeft(TrueTypeRenderer tr, String text, int x, int y, int h,
            int color, FontRole role) {
        // Centers vertically using the role's line height, with at least 1 unit of top offset.
        // Example: a row height of 46 and a line height of 10 draw at y + 18.
        tr.drawString(text, x, y + Math.max(1, (h - tr.getLineHeight(role)) / 2), color, role);
    }

    /**
     * A status message takes precedence. Only when none is showing does an invalid selection give
     * the fallback text, which is not timed and so stays as long as that selection does.
     */
    private void drawStatus(TrueTypeRenderer tr) {
        String text = statusText;
        int color = statusColor;
        if (text.isEmpty() && selectedIndex >= 0 && selectedIndex < entries.size()) {
            LibraryEntry selected = entries.get(selectedIndex);
            if (!selected.isValid()) {
                text = "INVALID REPLAY FILE";
                color = 0xFFE26D74;
            }
        }
        if (text.isEmpty())
            return;
        // The status line sits u(7) below the table, in the space kept free above the action row.
        final int y = tableY + tableHeight + u(7);
        tr.drawString(text, tableX, y, color, FontRole.UI);
    }

    private void drawRenameModal(TrueTypeRenderer tr, int mouseX, int mouseY,
            float partialTicks) {
        final int modalW = Math.min(Math.max(u(360), 180), Math.max(180, uiWidth - u(40)));
        final int modalH = Math.max(u(130), 80);
        final int left = (uiWidth - modalW) / 2;
        final int top = (uiHeight - modalH) / 2;
        drawModalShell(left, top, modalW, modalH);
        tr.drawString("Rename replay", left + u(16), top + u(16), LocalReplayTheme.TEXT_STRONG,
                FontRole.UI_SEMIBOLD);
        tr.drawString("Filename", left + u(16), top + u(42), LocalReplayTheme.TEXT_MUTED,
                FontRole.UI);
        final int fieldX = left + u(14);
        final int fieldY = top + u(56);
        final int fieldW = modalW - u(28);
        final int fieldH = Math.max(u(20), 12);
        ModernUiDraw.roundedBorder(fieldX, fieldY, fieldX + fieldW, fieldY + fieldH,
                Math.max(2, u(5)), LocalReplayTheme.LINE_CONTROL, LocalReplayTheme.SURFACE_SUBTLE);
        // The text field is drawn after its rounded box so it appears inside it.
        renameField.func_146194_f();
        if (modalPrimaryButton != null)
            modalPrimaryButton.render(tr, mouseX, mouseY, partialTicks);
        if (modalCancelButton != null)
            modalCancelButton.render(tr, mouseX, mouseY, partialTicks);
    }

    private void drawDeleteModal(TrueTypeRenderer tr, int mouseX, int mouseY,
            float partialTicks) {
        final int modalW = Math.min(Math.max(u(390), 200), Math.max(200, uiWidth - u(40)));
        final int modalH = Math.max(u(120), 76);
        final int left = (uiWidth - modalW) / 2;
        final int top = (uiHeight - modalH) / 2;
        drawModalShell(left, top, modalW, modalH);
        tr.drawString("Delete replay?", left + u(16), top + u(16), LocalReplayTheme.TEXT_STRONG,
                FontRole.UI_SEMIBOLD);
        // The draw method calls this only while pendingDelete is set. The empty fallback only
        // keeps the call from failing.
        String name = pendingDelete == null ? "" : pendingDelete.getFileName();
        name = ellipsize(tr, name, modalW - u(28), FontRole.UI);
        tr.drawString(name, left + u(14), top + u(40), LocalReplayTheme.TEXT_MUTED, FontRole.UI);
        if (modalPrimaryButton != null)
            modalPrimaryButton.render(tr, mouseX, mouseY, partialTicks);
        if (modalCancelButton != null)
            modalCancelButton.render(tr, mouseX, mouseY, partialTicks);
    }

    private void drawModalShell(int left, int top, int w, int h) {
        // The backdrop spans the whole virtual screen before the box is drawn, dimming the list
        // behind it.
        Gui.func_73734_a(0, 0, uiWidth, uiHeight, LocalReplayTheme.MODAL_BACKDROP);
        ModernUiDraw.roundedBorder(left, top, left + w, top + h, Math.max(3, u(9)),
                LocalReplayTheme.LINE_STRONG, LocalReplayTheme.SURFACE);
    }

    private void refreshEntries(Path preferSelection) {
        // Lists the regular files whose name ends with the replay extension in any case and reads
        // each summary. Unreadable files are kept as invalid entries. The list is then sorted, the
        // selection is restored by path and the scroll is clamped.
        entries.clear();
        if (replayDirectory == null) {
            selectedIndex = -1;
            setStatus("REPLAY DIRECTORY UNAVAILABLE", true);
            return;
        }
        try {
            // The directory is created first, so a missing directory gives an empty list rather
            // than an error.
            Files.createDirectories(replayDirectory);
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(replayDirectory)) {
                for (Path path : stream) {
                    // Directories and files with other extensions are skipped.
                    if (!Files.isRegularFile(path)
                            || !isReplayFileName(path.getFileName().toString()))
                        continue;
                    try {
                        // A ReplayFileException marks just this file as invalid and keeps its
                        // message, instead of ending the listing.
                        entries.add(new LibraryEntry(path, ReplayFileIO.readSummary(path), null));
                    } catch (ReplayFileException exception) {
                        entries.add(new LibraryEntry(path, null, exception.getMessage()));
                    }
                }
            }
        } catch (IOException exception) {
            setStatus("FAILED TO READ REPLAY DIRECTORY", true);
            logError("Failed to read Replay Library directory.", exception);
        }

        Collections.sort(entries, new Comparator<LibraryEntry>() {
            @Override
            public int compare(LibraryEntry a, LibraryEntry b) {
                // Valid entries sort by their summary's creation time, and invalid ones by the
                // file's modified time, which is 0 if unreadable. Long.compare(bt, at) makes the
                // order newest first. Ties fall back to file name in reverse order, ignoring case,
                // so "beta" comes before "Alpha".
                long at = a.summary == null
                        ? lastModifiedQuietly(a.path)
                        : a.summary.getCreatedAtEpochMillis();
                long bt = b.summary == null
                        ? lastModifiedQuietly(b.path)
                        : b.summary.getCreatedAtEpochMillis();
                int byTime = Long.compare(bt, at);
                if (byTime != 0)
                    return byTime;
                return b.getFileName().compareToIgnoreCase(a.getFileName());
            }
        });

        // The preferred path is normalized before comparing, because LibraryEntry stores absolute
        // normalized paths.
        selectedIndex = -1;
        if (preferSelection != null) {
            Path normalized = preferSelection.toAbsolutePath().normalize();
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).path.equals(normalized)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // With no match, or nothing preferred, the first and newest entry is selected.
        if (selectedIndex < 0 && !entries.isEmpty())
            selectedIndex = 0;
        // The list may have shrunk, so the old offset is clamped before the selection is scrolled
        // into view.
        scrollOffset = clamp(scrollOffset, 0, maxScrollOffset());
        ensureSelectionVisible();
        updateButtonState();
    }

    private void openSelected() {
        // Needs a valid selection and both of the checked fields set. It then loads the full file,
        // asks the controller to open it with this screen, and switches to ReplayScreen only if
        // the controller accepts.
        LibraryEntry entry = selectedEntry();
        if (entry == null)
            return;
        if (!entry.isValid()) {
            setStatus("INVALID REPLAY FILE", true);
            return;
        }
        if (field_146297_k.field_71441_e == null || field_146297_k.field_71439_g == null) {
            setStatus("ENTER A WORLD BEFORE OPENING A REPLAY", true);
            return;
        }
        try {
            ReplayData data = ReplayFileIO.load(entry.path);
            // A false result keeps the user on this screen with a status message.
            if (!controller.openFileReplay(data, this)) {
                setStatus("COULD NOT START REPLAY", true);
                return;
            }
            field_146297_k.func_147108_a(new ReplayScreen(controller));
        } catch (ReplayFileException exception) {
            setStatus("FAILED TO OPEN REPLAY", true);
            logError("Failed to open replay: " + entry.path, exception);
            // Relists with the same path preferred, so the file is read again and may now show as
            // invalid while staying selected.
            refreshEntries(entry.path);
        }
    }

    private void startRename() {
        // Opens the rename modal for the selected entry and closes any pending delete. The field
        // and the CANCEL and RENAME buttons are placed with the same numbers drawRenameModal uses,
        // and the field is given the file name without its replay extension.
        LibraryEntry entry = selectedEntry();
        if (entry == null)
            return;
        renameEntry = entry;
        pendingDelete = null;
        final int modalW = Math.min(Math.max(u(360), 180), Math.max(180, uiWidth - u(40)));
        final int modalH = Math.max(u(130), 80);
        final int left = (uiWidth - modalW) / 2;
        final int top = (uiHeight - modalH) / 2;
        final int fieldX = left + u(14);
        final int fieldY = top + u(56);
        final int fieldW = modalW - u(28);
        final int fieldH = Math.max(u(20), 12);
        renameField = new GuiTextField(1001, field_146297_k.field_71466_p, fieldX, fieldY, fieldW,
                fieldH);
        renameField.func_146203_f(120);
        renameField.func_146185_a(false);
        renameField.func_146180_a(stripReplayExtension(entry.getFileName()));
        renameField.func_146195_b(true);
        final int buttonH = Math.max(u(24), 13);
        final int buttonW = Math.max(u(72), 38);
        final int gap = u(6);
        // Both buttons sit at the bottom right: CANCEL against the padding and the primary button
        // one gap to its left. Example: right 500, width 72, gap 6 put CANCEL at 428 and RENAME at
        // 350.
        final int buttonY = top + modalH - u(14) - buttonH;
        final int right = left + modalW - u(14);
        modalCancelButton = new Button(right - buttonW, buttonY, buttonW, buttonH, "CANCEL",
                this::cancelModal);
        modalPrimaryButton = new Button(right - buttonW * 2 - gap, buttonY, buttonW, buttonH,
                "RENAME", this::commitRename);
        modalPrimaryButton.setStyle(Button.Style.PRIMARY);
    }

    private void commitRename() {
        // Validates the typed name, builds the destination inside the replay directory and moves
        // the file. On success it closes the modal, relists with the new path selected and shows
        // RENAMED. On any failure it returns without closing the modal, so the user can correct
        // the name.
        if (renameField == null || renameEntry == null || replayDirectory == null)
            return;
        // A name typed with the replay extension, in any case, is reduced to the same base name as
        // one typed without it.
        String requested = renameField.func_146179_b() == null
                ? ""
                : renameField.func_146179_b().trim();
        requested = stripReplayExtension(requested);
        if (!isValidBaseName(requested)) {
            setStatus("INVALID FILENAME", true);
            return;
        }

        Path destination = replayDirectory.resolve(requested + ReplayFileIO.FILE_EXTENSION)
                .toAbsolutePath().normalize();
        // Source is already absolute and normalized by LibraryEntry, so the string comparison
        // below compares like with like.
        Path source = renameEntry.path;
        // The destination must lie directly in the replay directory. This is checked again here
        // after isValidBaseName has already rejected path separators.
        if (!destination.getParent().equals(replayDirectory.toAbsolutePath().normalize())) {
            setStatus("INVALID FILENAME", true);
            return;
        }
        // Renaming to the same name just closes the dialog, which avoids a false "already exists"
        // error. The names are compared with their case, so a change of case alone still renames.
        if (destination.toString().equals(source.toString())) {
            cancelModal();
            return;
        }
        // Files.move without REPLACE_EXISTING would fail anyway. This check gives a clearer
        // message first. On a case-insensitive file system a change of case finds the source
        // itself, which is no clash.
        boolean sameFile = false;
        try {
            sameFile = Files.isSameFile(source, destination);
        } catch (IOException ignored) {
            // Nothing stands at the destination.
        }
        if (Files.exists(destination) && !sameFile) {
            setStatus("A REPLAY WITH THAT NAME ALREADY EXISTS", true);
            return;
        }
        try {
            try {
                // An atomic move is tried first. If the file system cannot do it, a plain move
                // follows; any other IOException goes to the outer catch.
                Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(source, destination);
            }
            cancelModal();
            // Relisting prefers the new path, so the renamed file stays selected. RENAMED is set
            // last and replaces any status the relisting set.
            refreshEntries(destination);
            setStatus("RENAMED", false);
        } catch (IOException exception) {
            setStatus("FAILED TO RENAME REPLAY", true);
            logError("Failed to rename replay.", exception);
        }
    }

    private void startDelete() {
        // Opens the delete confirmation for the selected entry and closes any rename. Its buttons
        // use the same bottom-right placement as the rename modal, inside the delete modal's box.
        LibraryEntry entry = selectedEntry();
        if (entry == null)
            return;
        pendingDelete = entry;
        renameField = null;
        renameEntry = null;
        final int modalW = Math.min(Math.max(u(390), 200), Math.max(200, uiWidth - u(40)));
        final int modalH = Math.max(u(120), 76);
        final int left = (uiWidth - modalW) / 2;
        final int top = (uiHeight - modalH) / 2;
        final int buttonH = Math.max(u(24), 13);
        final int buttonW = Math.max(u(72), 38);
        final int gap = u(6);
        final int buttonY = top + modalH - u(14) - buttonH;
        final int right = left + modalW - u(14);
        modalCancelButton = new Button(right - buttonW, buttonY, buttonW, buttonH, "CANCEL",
                this::cancelModal);
        modalPrimaryButton = new Button(right - buttonW * 2 - gap, buttonY, buttonW, buttonH,
                "DELETE", this::confirmDelete);
        modalPrimaryButton.setStyle(Button.Style.DANGER);
    }

    private void confirmDelete() {
        // deleteIfExists treats an already missing file as success. The relist prefers no path, so
        // the selection moves to the first entry.
        if (pendingDelete == null)
            return;
        Path deletePath = pendingDelete.path;
        try {
            Files.deleteIfExists(deletePath);
            cancelModal();
            refreshEntries(null);
            setStatus("DELETED", false);
        } catch (IOException exception) {
            setStatus("FAILED TO DELETE REPLAY", true);
            logError("Failed to delete replay.", exception);
        }
    }

    /**
     * Input routing and drawing check renameField and pendingDelete, so clearing them returns the
     * screen to list mode.
     */
    private void cancelModal() {
        renameField = null;
        renameEntry = null;
        pendingDelete = null;
        modalPrimaryButton = null;
        modalCancelButton = null;
    }

    /**
     * Creates the directory so there is something to open. It uses the Desktop OPEN action when
     * supported; otherwise it picks a command by testing the lowercased os.name for "win", then
     * "mac", and falls back to xdg-open. Any exception, including one from starting the process,
     * becomes a status message.
     */
    private void openFolder() {
        if (replayDirectory == null) {
            setStatus("REPLAY DIRECTORY UNAVAILABLE", true);
            return;
        }
        try {
            Files.createDirectories(replayDirectory);
            if (Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(replayDirectory.toFile());
            } else {
                String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
                if (os.contains("win"))
                    new ProcessBuilder("explorer", replayDirectory.toAbsolutePath().toString())
                            .start();
                else if (os.contains("mac"))
                    new ProcessBuilder("open", replayDirectory.toAbsolutePath().toString()).start();
                else
                    new ProcessBuilder("xdg-open", replayDirectory.toAbsolutePath().toString())
                            .start();
            }
        } catch (Exception exception) {
            setStatus("FAILED TO OPEN FOLDER", true);
            logError("Failed to open replay folder.", exception);
        }
    }

    private void openSettings() {
        // Hands this screen to the settings screen.
        field_146297_k.func_147108_a(new ReplaySettingsScreen(this));
    }

    private void closeLibrary() {
        // Shows the stored return screen.
        field_146297_k.func_147108_a(returnScreen);
    }

    /**
     * An empty list clears the selection. With no selection, either direction selects the first
     * entry; otherwise the index moves and is clamped, so pressing down on the last of 5 entries
     * stays at index 4.
     */
    private void moveSelection(int delta) {
        if (entries.isEmpty()) {
            selectedIndex = -1;
            updateButtonState();
            return;
        }
        if (selectedIndex < 0)
            selectedIndex = 0;
        else
            selectedIndex = clamp(selectedIndex + delta, 0, entries.size() - 1);
        ensureSelectionVisible();
        updateButtonState();
    }

    /**
     * Scrolls as little as needed. Example: with visibleRows 5, offset 0 and index 7 selected, the
     * offset becomes 3, showing entries 3 to 7.
     */
    private void ensureSelectionVisible() {
        if (selectedIndex < 0)
            return;
        if (selectedIndex < scrollOffset)
            scrollOffset = selectedIndex;
        if (selectedIndex >= scrollOffset + visibleRows)
            scrollOffset = selectedIndex - visibleRows + 1;
        scrollOffset = clamp(scrollOffset, 0, maxScrollOffset());
    }

    /**
     * The largest offset that still fills the table. Example: 12 entries and 5 rows give 7; fewer
     * entries than rows give 0. visibleRows is treated as at least 1.
     */
    private int maxScrollOffset() {
        return Math.max(0, entries.size() - Math.max(1, visibleRows));
    }

    /**
     * OPEN needs a valid selection. Rename and delete accept any selection, including an invalid
     * file. The folder button needs a directory. The null checks cover calls made before setup has
     * built the buttons.
     */
    private void updateButtonState() {
        LibraryEntry selected = selectedEntry();
        if (openButton != null)
            openButton.setEnabled(selected != null && selected.isValid());
        if (renameButton != null)
            renameButton.setEnabled(selected != null);
        if (deleteButton != null)
            deleteButton.setEnabled(selected != null);
        if (openFolderButton != null)
            openFolderButton.setEnabled(replayDirectory != null);
        if (settingsButton != null)
            settingsButton.setEnabled(true);
        if (closeButton != null)
            closeButton.setEnabled(true);
    }

    /**
     * Returns null for -1 and for an index left past the end of a shrunk list.
     */
    private LibraryEntry selectedEntry() {
        return selectedIndex >= 0 && selectedIndex < entries.size()
                ? entries.get(selectedIndex)
                : null;
    }

    /**
     * Covers the body below the header, including the leftover strip under the last full row,
     * which the click handler then rejects.
     */
    private boolean isInsideRows(int mouseX, int mouseY) {
        return mouseX >= tableX && mouseX < tableX + tableWidth
                && mouseY >= tableY + headerHeight && mouseY < tableY + tableHeight;
    }

    /**
     * Every message lasts 2500 ms from now. The error flag only chooses the color.
     */
    private void setStatus(String text, boolean error) {
        statusText = text == null ? "" : text;
        statusColor = error ? 0xFFE26D74 : LocalReplayTheme.TEXT_MUTED;
        statusUntilMillis = System.currentTimeMillis() + 2500L;
    }

    /**
     * Every size in this class passes through here, so the layout constants are written as
     * physical pixels and converted.
     */
    private int u(int physicalPixels) {
        return UiScaleContext.fromPhysical(physicalPixels);
    }

    /**
     * Scales the mouse event's x by this screen's width over the divisor field, which is kept at
     * least 1 so nothing divides by zero.
     */
    private int mouseX() {
        return Mouse.getEventX() * field_146294_l
                / Math.max(1, field_146297_k.field_71443_c);
    }

    /**
     * LWJGL counts event y from the bottom, so it is scaled and flipped. Example: height 240,
     * divisor 480 and event y 0 give 240 - 0 - 1 = 239, the bottom row.
     */
    private int mouseY() {
        return field_146295_m
                - (Mouse.getEventY() * field_146295_m / Math.max(1, field_146297_k.field_71440_d))
                - 1;
    }

    /**
     * Counts 50 ms per tick, in long arithmetic so large tick counts don't overflow, and treats
     * negative input as zero. Example: 1234 ticks are 61700 ms, giving "01:01.700"; 72000 ticks
     * give "01:00:00.000", since an hour adds a field.
     */
    private static String formatDuration(int ticks) {
        long millis = Math.max(0L, ticks * 50L);
        long hours = millis / 3_600_000L;
        long minutes = (millis / 60_000L) % 60L;
        long seconds = (millis / 1_000L) % 60L;
        long ms = millis % 1_000L;
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hours, minutes, seconds,
                    ms);
        }
        return String.format(Locale.ROOT, "%02d:%02d.%03d", minutes, seconds, ms);
    }

    /**
     * Matches the extension without regard to case, then removes that many characters from the
     * original, so the rest keeps its case. Null gives an empty string.
     */
    private static String stripReplayExtension(String name) {
        if (name == null)
            return "";
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(ReplayFileIO.FILE_EXTENSION))
            return name.substring(0, name.length() - ReplayFileIO.FILE_EXTENSION.length());
        return name;
    }

    /**
     * Matches the extension without regard to case; null is never a replay name.
     */
    private static boolean isReplayFileName(String name) {
        return name != null && name.toLowerCase(Locale.ROOT).endsWith(ReplayFileIO.FILE_EXTENSION);
    }

    /**
     * Accepts 1 to 120 characters, not "." or "..", with no trailing space or dot, no control
     * characters and none of the listed reserved characters. It also rejects the reserved device
     * names; matches tests the whole string in any case, so "con" is refused while "console"
     * passes.
     */
    private static boolean isValidBaseName(String name) {
        if (name == null || name.isEmpty() || name.length() > 120)
            return false;
        if (".".equals(name) || "..".equals(name) || name.endsWith(" ") || name.endsWith("."))
            return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || c == '<' || c == '>' || c == ':' || c == '"' || c == '/' || c == '\\'
                    || c == '|' || c == '?' || c == '*')
                return false;
        }
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.matches("CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]"))
            return false;
        return true;
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it drops one character at a time from the
     * end until the text plus "..." fits, measuring each try, and returns "..." alone when even
     * that is too wide or no prefix fits. Null gives an empty string.
     */
    private static String ellipsize(TrueTypeRenderer tr, String text, int maxWidth,
            FontRole role) {
        if (text == null)
            return "";
        if (tr.getStringWidth(text, role) <= maxWidth)
            return text;
        String suffix = "...";
        int suffixW = tr.getStringWidth(suffix, role);
        if (suffixW >= maxWidth)
            return suffix;
        for (int end = text.length(); end > 0; end--) {
            String candidate = text.substring(0, end) + suffix;
            if (tr.getStringWidth(candidate, role) <= maxWidth)
                return candidate;
        }
        return suffix;
    }

    /**
     * An unreadable time counts as 0, which sorts the entry after everything dated.
     */
    private static long lastModifiedQuietly(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return 0L;
        }
    }

    /**
     * Nothing is logged when the mod has no logger.
     */
    private void logError(String message, Throwable throwable) {
        if (LocalReplayMod.getLogger() != null)
            LocalReplayMod.getLogger().error(message, throwable);
    }

    /**
     * When max is below min, min wins: clamp(5, 0, -1) returns 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * One listed file. The path is stored absolute and normalized so equality checks against
     * preferred paths and renames work; a null summary marks a file that could not be read.
     */
    private static final class LibraryEntry {
        final Path path;
        final ReplayFileSummary summary;
        final String error;

        LibraryEntry(Path path, ReplayFileSummary summary, String error) {
            this.path = path.toAbsolutePath().normalize();
            this.summary = summary;
            this.error = error;
        }

        /**
         * An entry is valid exactly when its summary was read.
         */
        boolean isValid() {
            return summary != null;
        }

        /**
         * Falls back to the whole path string when the path has no file-name element.
         */
        String getFileName() {
            Path name = path.getFileName();
            return name == null ? path.toString() : name.toString();
        }
    }
}
