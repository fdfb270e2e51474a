package billing;

/*
 * Stand-in for the operator's SMS billing, which can't be had here: it sends no
 * message and answers unpaid. Only a test's own call to setPaid(true) makes it
 * answer paid.
 */
public final class SmsBilling {
    private static boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    // Charges item by SMS; true when the operator took the payment.
    public static boolean charge(int item) {
        return paid;
    }
}
