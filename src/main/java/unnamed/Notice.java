package unnamed;

import billing.SmsBilling;

// The prompt that sends the SMS: made on the "sending" screen, it runs the purchase on its own thread.
final class Notice extends PurchasePrompt implements Runnable {

    Notice() {
        new Thread(this).start();
    }

    int verifyStep(final int step) {
        if (SmsBilling.charge(step)) {
            return 9999;
        }
        return 0;
    }
}
