// Stand-in for the Paystack Android SDK's Card (co.paystack.android.model): a card with real checks (Luhn number, 3-4 digit CVC, expiry not past).
package co.paystack.android.model;

import java.util.Calendar;

public class Card {
    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String cvc;

    /**
     * The constructor is private here, so cards can be made only through Builder. The SDK's Card
     * also has a public constructor taking the same four values.
     */
    private Card(String number, int expiryMonth, int expiryYear, String cvc) {
        this.number = number.replaceAll("[\\s-]", "");
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc.trim();
    }

    public boolean isValid() {
        return validNumber() && validCVC() && validExpiryDate();
    }

    public boolean validNumber() {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    public boolean validCVC() {
        return cvc.matches("\\d{3,4}");
    }

    public boolean validExpiryDate() {
        if (expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expiryYear > year || (expiryYear == year && expiryMonth >= month);
    }

    public static class Builder {
        private final String number;
        private final int expiryMonth;
        private final int expiryYear;
        private final String cvc;

        public Builder(String number, int expiryMonth, int expiryYear, String cvc) {
            this.number = number;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            this.cvc = cvc;
        }

        public Card build() {
            return new Card(number, expiryMonth, expiryYear, cvc);
        }
    }
}
