/*
 * Drives the app's shopping-list screens in Robolectric by clicking real views and dialogs, then
 * checks both what the screens show and what the server's data holds. Each test seeds lists with
 * bag, signs in through home, and waits with waitFor for asynchronous loads before it asserts. The
 * row, rowText, rowWith and view helpers find views on whichever fragment is on top, and return
 * null while a view is not there yet so the waits can keep polling. The JsonObjects in
 * server.data() are changed in place by the app's requests, so a bag kept by a test shows later
 * renames and shares.
 */
package com.melrotec.loyaltyapp;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.fragments.GMyTransactionDetailFragment;
import com.melrotec.loyaltyapp.fragments.GMyTransactionFragment;
import com.melrotec.loyaltyapp.fragments.GSShareFragment;
import com.melrotec.loyaltyapp.fragments.GShoppingLisDetailFragment;
import com.melrotec.loyaltyapp.fragments.GShoppingListFragment;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShoppingListTest extends AppTestBase {

    /**
     * Card number that sharedwith should hold once the first member is ticked on the share screen.
     */
    private static final String SARA_CARD = "7001000000029";
    /**
     * Card number given to the extra group member added in the sharing test. That member signs in
     * later to see the shared list.
     */
    private static final String OMAR_CARD = "7001000000037";

    @Test
    public void listsAreCreatedRenamedAndDeleted() {
        final GHomeActivity home = home();
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_shopping_list).performClick();
        // Lists load asynchronously, so the wait needs both the list fragment on top and its
        // empty-state text, not just the fragment.
        waitFor(() -> home.getActiveFragment() instanceof GShoppingListFragment
                && text(home, R.id.no_item_found).equals("You have no shopping lists yet"));

        view(home, R.id.shopping_list_create).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.shopping_list_add).performClick();
        // An empty name is refused with a toast and nothing is sent, which is why the server holds
        // no bag until the name is typed.
        assertEquals(home.getString(R.string.all_field_mandatory), ShadowToast.getTextOfLatestToast());
        // a title beyond Latin-1 is kept as typed
        ((EditText) add.findViewById(R.id.shopping_list_name)).setText("Groceries بقالة");
        add.findViewById(R.id.shopping_list_add).performClick();
        final RecyclerView lists = (RecyclerView) view(home, R.id.shopping_list);
        // findViewHolderForAdapterPosition gives null until the row is laid out, so the wait also
        // needs the title to be bound.
        waitFor(() -> row(lists, 0) != null && rowText(lists, 0, R.id.shopping_list_item) != null);
        // No bag was seeded, so the first bag on the server is the one just created.
        JsonObject bag = server.data().bags.get(0).getAsJsonObject();
        assertEquals("Groceries بقالة", bag.get("title").getAsString());
        assertEquals("Groceries بقالة", rowText(lists, 0, R.id.shopping_list_item));
        assertEquals(DEMO_CARD, bag.get("userid").getAsString());

        row(lists, 0).findViewById(R.id.shopping_list_item_edit).performClick();
        // The edit icon opens a menu dialog, and its rename entry opens a second dialog.
        // getLatestDialog after each click picks the newest one, and the same id names the menu
        // entry and the rename field.
        ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.shopping_list_rename)).setText("Weekly groceries");
        rename.findViewById(R.id.shopping_list_rename_btn).performClick();
        waitFor(() -> "Weekly groceries".equals(rowText(lists, 0, R.id.shopping_list_item)));
        // The bag fetched before the rename is the same object the server updated, so its title
        // already shows the new name.
        assertEquals("Weekly groceries", bag.get("title").getAsString());

        row(lists, 0).findViewById(R.id.shopping_list_item_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list_delete).performClick();
        // Delete asks for confirmation, and only the yes button removes the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_dialog_yes).performClick();
        waitFor(() -> server.data().bags.size() == 0 && view(home, R.id.no_item_found).getVisibility() == View.VISIBLE);
    }

    @Test
    public void itemsAreAddedTickedEditedSavedAndDeletedWithTheirList() {
        // Seeded before sign-in so the list is there on the first load.
        bag("Weekend", DEMO_CARD);
        final GHomeActivity home = home();
        // The Shopping banner that home() installs leads to the lists screen.
        home.findViewById(R.id.home_pager_image).performClick();
        waitFor(() -> row((RecyclerView) view(home, R.id.shopping_list), 0) != null);
        row((RecyclerView) view(home, R.id.shopping_list), 0).performClick();
        waitFor(() -> home.getActiveFragment() instanceof GShoppingLisDetailFragment
                && text(home, R.id.no_item_found).equals("There are no items in this list yet"));

        view(home, R.id.add_shopping_list).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.shopping_detail_item_save).performClick();
        assertEquals(home.getString(R.string.all_field_mandatory), ShadowToast.getTextOfLatestToast());
        fillItem(add, "Milk", "2", 3);
        add.findViewById(R.id.shopping_detail_item_save).performClick();
        waitFor(() -> item("Milk") != null);
        assertFalse(add.isShowing());
        // The stored unit equals the spinner index passed to fillItem, here 3.
        assertEquals(3, item("Milk").get("unit").getAsInt());
        // the unit picked for Milk is not carried into the next item
        view(home, R.id.add_shopping_list).performClick();
        add = ShadowDialog.getLatestDialog();
        fillItem(add, "Eggs", "12", -1);
        add.findViewById(R.id.shopping_detail_item_add_more).performClick();
        waitFor(() -> item("Eggs") != null);
        assertTrue(add.isShowing());
        // Passing -1 to fillItem leaves the spinner untouched, and the item is stored with a JSON
        // null unit.
        assertTrue(item("Eggs").get("unit").isJsonNull());
        // After add-more the name field is cleared, ready for the next item.
        assertEquals("", ((TextView) add.findViewById(R.id.shopping_detail_item_name)).getText().toString());
        // An empty quantity does not block saving once the name is set.
        fillItem(add, "Bread", "", 0);
        add.findViewById(R.id.shopping_detail_item_save).performClick();
        waitFor(() -> item("Bread") != null);

        final RecyclerView items = (RecyclerView) view(home, R.id.shopping_list_item_list);
        // Three items were added, so a bound row at position 2 means all of them are shown.
        waitFor(() -> row(items, 2) != null);
        View milk = rowOf(items, "Milk");
        // The row joins the quantity with the unit's label, and unit index 3 shows as Litre here.
        assertEquals("2 Litre", ((TextView) milk.findViewById(R.id.shopping_unit_quqntity)).getText().toString());
        milk.findViewById(R.id.complete_check_box).performClick();
        // Ticking Milk moves it to the last of the three rows.
        waitFor(() -> "Milk".equals(rowText(items, 2, R.id.shopping_item_text)));
        rowOf(items, "Eggs").findViewById(R.id.shopping_item_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        fillItem(edit, "Eggs", "6", -1);
        edit.findViewById(R.id.shopping_detail_item_save).performClick();
        view(home, R.id.shopping_list_save).performClick();
        // The tick and the edit are sent after the list's own save button, so the wait checks the
        // server only after that click.
        waitFor(() -> item("Milk").get("completed").getAsInt() == 1);
        assertEquals("6", item("Eggs").get("quantity").getAsString());
        // Re-editing with no unit keeps the stored unit null.
        assertTrue(item("Eggs").get("unit").isJsonNull());
        assertEquals(0, item("Bread").get("completed").getAsInt());

        rowOf(items, "Bread").findViewById(R.id.shopping_list_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_dialog_yes).performClick();
        // The wait needs the item gone from both the server and the visible rows.
        waitFor(() -> item("Bread") == null && rowOf(items, "Bread") == null);

        view(home, R.id.shopping_list_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_dialog_yes).performClick();
        waitFor(() -> home.getActiveFragment() instanceof GShoppingListFragment
                && text(home, R.id.no_item_found).equals("You have no shopping lists yet"));
        assertEquals(0, server.data().bags.size());
        // Deleting the list also removed its remaining items, so the item store is empty as well.
        assertEquals(0, server.data().items.size());
    }

    @Test
    public void savingAListThatCouldNotBeLoadedEndsItsProgress() {
        bag("Weekend", DEMO_CARD);
        final GHomeActivity home = home();
        home.findViewById(R.id.home_pager_image).performClick();
        waitFor(() -> row((RecyclerView) view(home, R.id.shopping_list), 0) != null);
        // its owner deletes the list meanwhile, so its items cannot be fetched
        server.data().bags.remove(0);
        row((RecyclerView) view(home, R.id.shopping_list), 0).performClick();
        waitFor(() -> "There is no such shopping list".equals(ShadowToast.getTextOfLatestToast()));
        view(home, R.id.shopping_list_save).performClick();
        // Saving after the failed load must not leave a progress dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void boughtLinesAreAddedToAListFromItsTransactions() {
        // Kept so its id can be compared with the wid the added line gets.
        final JsonObject bag = bag("Pantry", DEMO_CARD);
        final GHomeActivity home = home();
        home.findViewById(R.id.home_my_shopping_list).performClick();
        waitFor(() -> row((RecyclerView) view(home, R.id.shopping_list), 0) != null);
        row((RecyclerView) view(home, R.id.shopping_list), 0).performClick();
        waitFor(() -> home.getActiveFragment() instanceof GShoppingLisDetailFragment);
        view(home, R.id.add_shopping_list).performClick();
        // The add dialog's add-from-transaction entry leaves the list and opens the member's
        // transactions.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_from_transaction).performClick();
        waitFor(() -> home.getActiveFragment() instanceof GMyTransactionFragment
                && rowWith(view(home, R.id.transaction_list), R.id.transaction_invoice_number, "INV-1001") != null);
        rowWith(view(home, R.id.transaction_list), R.id.transaction_invoice_number, "INV-1001").performClick();
        waitFor(() -> home.getActiveFragment() instanceof GMyTransactionDetailFragment
                && rowWith(view(home, R.id.transaction_detail_list), R.id.transaction_item, "Fresh orange juice 1L") != null);
        // Clicking a line's mainContainer selects it, and the add_text view appears once a line is
        // picked.
        rowWith(view(home, R.id.transaction_detail_list), R.id.transaction_item, "Fresh orange juice 1L").findViewById(R.id.mainContainer).performClick();
        assertEquals(View.VISIBLE, view(home, R.id.add_text).getVisibility());
        // With a target list already chosen, share adds the picked line to that list and returns
        // to its detail screen.
        view(home, R.id.share_list).performClick();
        waitFor(() -> home.getActiveFragment() instanceof GShoppingLisDetailFragment
                && rowOf((RecyclerView) view(home, R.id.shopping_list_item_list), "Fresh orange juice 1L") != null);
        assertEquals(bag.get("id").getAsString(), item("Fresh orange juice 1L").get("wid").getAsString());
        // Only the one line that was picked was added.
        assertEquals(1, server.data().items.size());
    }

    @Test
    public void boughtLinesOfATransactionGoToAListPickedOrMadeThere() {
        final GHomeActivity home = home();
        home.findViewById(R.id.home_my_transaction).performClick();
        waitFor(() -> home.getActiveFragment() instanceof GMyTransactionFragment
                && rowWith(view(home, R.id.transaction_list), R.id.transaction_invoice_number, "INV-1001") != null);
        rowWith(view(home, R.id.transaction_list), R.id.transaction_invoice_number, "INV-1001").performClick();
        waitFor(() -> home.getActiveFragment() instanceof GMyTransactionDetailFragment
                && rowWith(view(home, R.id.transaction_detail_list), R.id.transaction_item, "Electric kettle") != null);
        view(home, R.id.share_list).performClick();
        // Sharing with no line picked shows a message dialog instead of the list picker.
        assertEquals(home.getString(R.string.transaction_share_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();

        rowWith(view(home, R.id.transaction_detail_list), R.id.transaction_item, "Electric kettle").findViewById(R.id.mainContainer).performClick();
        rowWith(view(home, R.id.transaction_detail_list), R.id.transaction_item, "Basmati rice 5kg").findViewById(R.id.mainContainer).performClick();
        view(home, R.id.share_list).performClick();
        // The demo member has no lists, so the picker dialog shows its empty text. dialogText
        // gives null until that dialog exists.
        waitFor(() -> "You have no shopping lists yet".equals(dialogText(R.id.no_item_found)));
        final Dialog picker = ShadowDialog.getLatestDialog();
        // A list made from the picker's create button appears in a new dialog. Picking its row
        // sends both selected lines there and closes that dialog.
        picker.findViewById(R.id.transaction_shopping_list_create).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.shopping_list_name)).setText("Kitchen مطبخ");
        add.findViewById(R.id.shopping_list_add).performClick();
        waitFor(() -> row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list), 0) != null);
        final Dialog lists = ShadowDialog.getLatestDialog();
        row((RecyclerView) lists.findViewById(R.id.shopping_list), 0).performClick();
        waitFor(() -> !lists.isShowing());
        // The new list's id is looked up by its title, since the test did not create it itself.
        String kitchen = Store.find(server.data().bags, "title", "Kitchen مطبخ").get("id").getAsString();
        assertEquals(kitchen, item("Electric kettle").get("wid").getAsString());
        assertEquals(kitchen, item("Basmati rice 5kg").get("wid").getAsString());
    }

    @Test
    public void aListIsSharedWithPickedOrAllGroupMembersWhoThenSeeIt() {
        JsonObject omar = new JsonObject();
        omar.addProperty("cardnumber", OMAR_CARD);
        omar.addProperty("statecode", "Active");
        // Adds an active member to the group of the demo card, so the share screen lists two
        // members.
        Store.find(server.data().groups, "groupcardnumber", DEMO_CARD).getAsJsonArray("members").add(omar);
        final JsonObject bag = bag("Party", DEMO_CARD);
        final GHomeActivity home = home();
        home.findViewById(R.id.home_my_shopping_list).performClick();
        waitFor(() -> row((RecyclerView) view(home, R.id.shopping_list), 0) != null);
        row((RecyclerView) view(home, R.id.shopping_list), 0).findViewById(R.id.shopping_list_item_share).performClick();
        waitFor(() -> home.getActiveFragment() instanceof GSShareFragment
                && rowWith(view(home, R.id.shopping_list_item_members), R.id.member_share_name, "Omar Saleh") != null);
        assertEquals(2, ((ListView) view(home, R.id.shopping_list_item_members)).getAdapter().getCount());

        view(home, R.id.share_list).performClick();
        // Sharing with nobody ticked is refused with a toast.
        assertEquals(home.getString(R.string.please_select_group_member), ShadowToast.getTextOfLatestToast());
        rowWith(view(home, R.id.shopping_list_item_members), R.id.member_share_name, "Sara Hassan")
                .findViewById(R.id.share_selected).performClick();
        view(home, R.id.share_list).performClick();
        waitFor(() -> bag.getAsJsonArray("sharedwith").size() == 1);
        // Only the ticked member's card is written to the list's sharedwith.
        assertEquals(SARA_CARD, bag.getAsJsonArray("sharedwith").get(0).getAsString());
        // Clicking the first share_selected view under the screen and sharing again brings
        // sharedwith to both members.
        view(home, R.id.share_selected).performClick();
        view(home, R.id.share_list).performClick();
        waitFor(() -> bag.getAsJsonArray("sharedwith").size() == 2);

        // Signs in as the added member to check the list from that side.
        final GHomeActivity omarsHome = signIn("509876543", "omar2024pass");
        omarsHome.findViewById(R.id.slider_menu_btn).performClick();
        omarsHome.findViewById(R.id.slider_my_shopping_list).performClick();
        waitFor(() -> "Party".equals(rowText((RecyclerView) view(omarsHome, R.id.shopping_list), 0, R.id.shopping_list_item)));
        // a member the list was shared with only leaves it
        row((RecyclerView) view(omarsHome, R.id.shopping_list), 0).findViewById(R.id.shopping_list_item_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_dialog_yes).performClick();
        waitFor(() -> view(omarsHome, R.id.no_item_found).getVisibility() == View.VISIBLE);
        // Leaving the list keeps it on the server and removes only that member from sharedwith, so
        // the first member's share stays.
        assertEquals(1, server.data().bags.size());
        assertEquals(SARA_CARD, bag.getAsJsonArray("sharedwith").get(0).getAsString());
        assertEquals(1, bag.getAsJsonArray("sharedwith").size());
    }

    /**
     * Reads a text view in the newest dialog. Gives null when there is no dialog or the id is not
     * a text view, so waits can poll before the dialog opens.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The row of the list view whose text view (id) shows the text. */
    private static View rowWith(View list, int id, String text) {
        // Works on both ListView and RecyclerView, because both are ViewGroups. Only rows
        // currently attached as children are searched.
        ViewGroup group = (ViewGroup) list;
        // A null list yields null instead of throwing, which keeps waitFor conditions polling.
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            // Every row must hold a TextView with that id, since the cast is not checked.
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Types the item's name and quantity and picks its unit (index in unit_array, -1 for none). */
    private static void fillItem(Dialog dialog, String name, String quantity, int unit) {
        ((EditText) dialog.findViewById(R.id.shopping_detail_item_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.shopping_detail_item_quantity)).setText(quantity);
        // A negative index skips the spinner, so the item is saved with no unit.
        if (unit >= 0) {
            Spinner spinner = (Spinner) dialog.findViewById(R.id.shopping_detail_item_unit_spinner);
            // The drop-down is opened first, and then the drop-down view for that index is clicked
            // to choose it.
            dialog.findViewById(R.id.kgs_drop_down).performClick();
            spinner.getAdapter().getDropDownView(unit, null, spinner).performClick();
        }
    }

    /**
     * Adds a list straight to the server's data, owned by the given card with nobody in sharedwith
     * yet. Returns the same object the server holds, so tests can watch it change.
     */
    private JsonObject bag(String title, String owner) {
        JsonObject bag = new JsonObject();
        // Ids come from the server data's own generator so they match the ids the app gets back.
        bag.addProperty("id", server.data().newId(""));
        bag.addProperty("title", title);
        bag.addProperty("createdat", "2024-03-01 10:00:00");
        bag.addProperty("userid", owner);
        bag.add("sharedwith", new JsonArray());
        server.data().bags.add(bag);
        return bag;
    }

    private JsonObject item(String title) {
        return Store.find(server.data().items, "title", title);
    }

    private static View rowOf(RecyclerView items, String title) {
        return rowWith(items, R.id.shopping_item_text, title);
    }

    /**
     * Signs the demo member in on a home screen whose one banner is a Shopping banner and waits for
     * its picture (a banner's spinner runs until its picture is there).
     */
    private GHomeActivity home() {
        JsonObject banner = new JsonObject();
        banner.addProperty("title", "Your lists");
        banner.addProperty("type", "Shopping");
        banner.addProperty("mobimg", server.baseUrl() + "images/shopping.jpg");
        banner.addProperty("duration", "5");
        JsonArray banners = new JsonArray();
        banners.add(banner);
        server.data().banners.add("banners", banners);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            // A plain 32 by 16 JPEG is enough for the banner picture to load, which ends its
            // spinner.
            ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        } catch (IOException e) {
            // ImageIO reports IOException, which is rethrown unchecked so home() need not declare
            // it.
            throw new RuntimeException(e);
        }
        server.data().images.put("shopping.jpg", jpeg.toByteArray());
        final GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        // Returns only once the banner's progress view is gone, that is, once its picture has
        // loaded.
        waitFor(() -> home.findViewById(R.id.progress_banner) != null
                && home.findViewById(R.id.progress_banner).getVisibility() == View.GONE);
        return home;
    }

    /** The view of the screen on top. */
    private static View view(GHomeActivity home, int id) {
        // Searches only the active fragment's view, so a fragment with a view must be on top.
        return home.getActiveFragment().getView().findViewById(id);
    }

    private static String text(GHomeActivity home, int id) {
        return ((TextView) view(home, id)).getText().toString();
    }

    /**
     * A null list or an unbound position both give null, so callers can poll until the row
     * appears.
     */
    private static View row(RecyclerView list, int position) {
        if (list == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        View row = row(list, position);
        // Null when the row is not bound yet. Otherwise the id must name a TextView in the row.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
