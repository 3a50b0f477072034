package com.jalvono.delphi.obu.domain.model.ecodrive;

/**
 * The value sets of an eco-drive summary: the score trend and the goodness band of a score.
 * Gson and the eco-drive tables carry them by constant name.
 */
public final class EcoDriveTypes {

    private EcoDriveTypes() {
    }

    /** How the score moved against the previous period. */
    public enum TrendTypes {
        up, down, steady, unknown
    }

    /** The band a score falls in. */
    public enum GoodnessTypes {
        good, fair, poor, unknown;

        /**
         * The band of a score from 0 to 100: 80 and above is good, 50 and above fair, below 50
         * poor; a negative score is unknown.
         */
        public static GoodnessTypes ofScore(float score) {
            if (score < 0) {
                return unknown;
            }
            if (score >= 80) {
                return good;
            }
            return score >= 50 ? fair : poor;
        }
    }
}
