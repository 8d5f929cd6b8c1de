package com.cisco.dialogservices.result;

/**
 * The NLSML &lt;input&gt; of an interpretation: the text (or digits) heard and its confidence.
 */
public class Input {
    private final String text;
    private final int confidence;

    Input(String text, int confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public boolean isConfidenceSet() {
        return confidence >= 0;
    }

    public int getConfidence() {
        return confidence;
    }

    public String toString() {
        return "Input[" + text + "]";
    }
}
