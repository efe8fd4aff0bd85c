// Stand-in for the carrier's SMS billing service, which is not part of this project.
// It sends nothing and always answers "unpaid"; only a test may make it answer "paid" (answerPaid).
package app.billing;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class PaymentService {
    /** set by tests only */
    public static boolean answerPaid = false;

    private PaymentService() {
    }

    /** asks the player to pay price (fen) for product code; true when paid */
    public static boolean purchase(MIDlet midlet, Displayable back, String name, String id, String code, int price) {
        return answerPaid;
    }
}
