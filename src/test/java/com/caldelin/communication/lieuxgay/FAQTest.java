/*
 * Checks the FAQ screen under Robolectric. setUp starts the activity with a token unique to the
 * run, records URL requests, and waits for the questions, so each test starts from a filled list.
 * One test sends a search through onNewIntent and checks that the list narrows to one question.
 * The other expands the first question and toggles like and dislike, reading each count back from
 * the button labels. The token is a static the app also reads, so tearDown restores the value
 * captured when the instance was built.
 */
package com.caldelin.communication.lieuxgay;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.caldelin.communication.lieuxgay.activity.FAQActivity;
import com.caldelin.communication.lieuxgay.model.FAQ;
import com.caldelin.communication.lieuxgay.model.User;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The FAQ (faq.php): the questions of the data file, the search, and the like / dislike buttons. */
@RunWith(RobolectricTestRunner.class)
public class FAQTest {

    /**
     * Captured when the instance is built, before setUp overwrites the static, so tearDown can put
     * the shared value back.
     */
    private final String token = ApplicationConstants.TOKEN;
    private ActivityController<FAQActivity> controller;
    private ExpandableListView list;
    private List<URI> requests;

    @Before
    public void setUp() {
        TestSupport.freshPhone();
        // The FAQ is reached from the drawer of a screen that has read the user; likes are per token.
        Utils.loggedUser = new User();
        // The nanoTime suffix gives each run its own token, so choices stored by an earlier run
        // under the same token cannot change the starting counts.
        ApplicationConstants.TOKEN = "faq" + System.nanoTime();
        // Recording starts before the activity is built, so the question-list request is counted
        // too: one list request plus three clicks gives the 4 requests asserted later.
        requests = TestSupport.recordUrlRequests();
        controller = Robolectric.buildActivity(FAQActivity.class).setup();
        list = controller.get().findViewById(R.id.lvExp);
        // Both checks are needed: a group count above zero means the questions arrived, and a
        // child count above zero means rows are laid out, which getChildAt(0) in the like test
        // relies on.
        TestSupport.waitUntil("the questions", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() > 0 && list.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        ApplicationConstants.TOKEN = token;
    }

    @Test
    public void searchKeepsTheOnlyAnswerWithTheWord() {
        // Six questions come from the data file with no search.
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        assertTrue(TestSupport.texts(list).toString(),
                TestSupport.texts(list).contains("Comment proposer un nouveau lieu ?"));

        // singleTop: the search comes back to this activity through onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "oiseau"));
        // The adapter is read after the new intent, so the assertions see the one the search left
        // on the list.
        ExpandableListAdapter found = list.getExpandableListAdapter();
        assertEquals(1, found.getGroupCount());
        assertEquals("Comment la distance est-elle calculée ?", ((FAQ) found.getGroup(0)).getQuestion());
    }

    @Test
    public void likeAndDislikeFollowTheServer() {
        // Clicking group 0 expands it. The like buttons exist only in its child view, hence the
        // wait.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TestSupport.waitUntil("the answer", () -> list.findViewById(R.id.like_button) != null);
        // Baseline counts come from the labels, so the test holds whatever counts the server
        // starts with.
        int likes = count(R.id.like_button);
        int dislikes = count(R.id.dislike_button);

        click(R.id.like_button);
        // The label is polled rather than asserted at once because the new count arrives from the
        // server.
        TestSupport.waitUntil("one more like", () -> count(R.id.like_button) == likes + 1);
        assertEquals(dislikes, count(R.id.dislike_button));

        // Disliking takes the like back.
        click(R.id.dislike_button);
        TestSupport.waitUntil("one more dislike", () -> count(R.id.dislike_button) == dislikes + 1);
        // Switching from like to dislike brings the like count back to its baseline.
        assertEquals(likes, count(R.id.like_button));

        // A second touch withdraws the choice.
        click(R.id.dislike_button);
        // After the withdrawal both counts are back at their baselines.
        TestSupport.waitUntil("the dislike withdrawn", () -> count(R.id.dislike_button) == dislikes);
        // The question must stay expanded through the three refreshes.
        assertTrue(list.isGroupExpanded(0));
        // The list and the choices, with the token, go over HTTPS.
        assertEquals(4, requests.size());
        for (URI request : requests) {
            assertEquals(request.toString(), "https", request.getScheme());
        }
    }

    private void click(int id) {
        list.findViewById(id).performClick();
    }

    /** The count in "J’aime (12)", or -1 while the answer is not laid out. */
    private int count(int id) {
        TextView button = list.findViewById(id);
        // A null button means the answer row is not laid out yet.
        if (button == null) {
            return -1;
        }
        // The first parenthesised number wins: "J’aime (12)" gives 12. A label with no number
        // gives -1, which never equals a count, so the waits keep polling.
        Matcher m = Pattern.compile("\\((\\d+)\\)").matcher(button.getText());
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
