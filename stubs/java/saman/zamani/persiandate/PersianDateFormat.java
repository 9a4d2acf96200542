/*
 * Stand-in for the PersianDate library's PersianDateFormat (saman.zamani.persiandate), written from
 * the app's callers, which format with "j F y": j is the day of the month without a leading zero, F
 * the Persian month name, y the year in four digits; every other character is copied as it is.
 */
package saman.zamani.persiandate;

public class PersianDateFormat {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            switch (c) {
                case 'j':
                    out.append(date.getShDay());
                    break;
                case 'F':
                    out.append(MONTH_NAMES[date.getShMonth() - 1]);
                    break;
                case 'y':
                    out.append(String.format(java.util.Locale.US, "%04d", date.getShYear()));
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }
}
