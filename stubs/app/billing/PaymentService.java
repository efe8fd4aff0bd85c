// Stand-in for the carrier's SMS billing service, which is not part of this project.
// It sends nothing and always answers "unpaid"; only a test's own call of answerPaidForTest makes it answer "paid".
package app.billing;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class PaymentService {
    private static boolean answerPaid = false;

    private PaymentService() {
    }

    /** asks the player to pay price (fen) for product code; true when paid */
    public static boolean purchase(MIDlet midlet, Displayable back, String name, String id, String code, int price) {
        return answerPaid;
    }

    /** for tests only: no class of the game calls it */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }
}
