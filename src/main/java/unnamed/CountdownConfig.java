package unnamed;

/**
 * How a {@link in.ludo.supreme.utils.customviews.customCountdownView.CountdownView} writes the
 * time left: which units it shows (null leaves the view's choice), the word after each unit
 * (e.g. "h", "m") and the colours of the numbers and of the words (0 keeps the view's text
 * colour; a unit's own colour wins over the numbers' colour). Made with {@link Builder}.
 */
public class CountdownConfig {
    public final Boolean showDay, showHour, showMinute, showSecond;
    public final String daySuffix, hourSuffix, minuteSuffix, secondSuffix;
    public final int timeTextColor, suffixTextColor, minuteColor, secondColor;

    private CountdownConfig(Builder b) {
        showDay = b.showDay;
        showHour = b.showHour;
        showMinute = b.showMinute;
        showSecond = b.showSecond;
        daySuffix = b.daySuffix;
        hourSuffix = b.hourSuffix;
        minuteSuffix = b.minuteSuffix;
        secondSuffix = b.secondSuffix;
        timeTextColor = b.timeTextColor;
        suffixTextColor = b.suffixTextColor;
        minuteColor = b.minuteColor;
        secondColor = b.secondColor;
    }

    public static class Builder {
        private Boolean showDay, showHour, showMinute, showSecond;
        private String daySuffix = "", hourSuffix = "", minuteSuffix = "", secondSuffix = "";
        private int timeTextColor, suffixTextColor, minuteColor, secondColor;

        public Builder setShowDay(Boolean show) {
            showDay = show;
            return this;
        }

        public Builder setShowHour(Boolean show) {
            showHour = show;
            return this;
        }

        public Builder setShowMinute(Boolean show) {
            showMinute = show;
            return this;
        }

        public Builder setShowSecond(Boolean show) {
            showSecond = show;
            return this;
        }

        public Builder setSuffixDay(String suffix) {
            daySuffix = suffix;
            return this;
        }

        public Builder setSuffixHour(String suffix) {
            hourSuffix = suffix;
            return this;
        }

        public Builder setSuffixMinute(String suffix) {
            minuteSuffix = suffix;
            return this;
        }

        public Builder setSuffixSecond(String suffix) {
            secondSuffix = suffix;
            return this;
        }

        // The same suffix setters under the names the tournament list uses.

        public Builder setDaySuffix(String suffix) {
            return setSuffixDay(suffix);
        }

        public Builder setHourSuffix(String suffix) {
            return setSuffixHour(suffix);
        }

        public Builder setMinuteSuffix(String suffix) {
            return setSuffixMinute(suffix);
        }

        public Builder setSecondSuffix(String suffix) {
            return setSuffixSecond(suffix);
        }

        /** The colour (ARGB) of all numbers. */
        public Builder setTimeTextColor(int color) {
            timeTextColor = color;
            return this;
        }

        /** The colour (ARGB) of the unit words. */
        public Builder setSuffixTextColor(int color) {
            suffixTextColor = color;
            return this;
        }

        /** The colour (ARGB) of the minutes and their word. */
        public Builder setMinuteColor(int color) {
            minuteColor = color;
            return this;
        }

        /** The colour (ARGB) of the seconds and their word. */
        public Builder setSecondColor(int color) {
            secondColor = color;
            return this;
        }

        public CountdownConfig build() {
            return new CountdownConfig(this);
        }
    }
}
