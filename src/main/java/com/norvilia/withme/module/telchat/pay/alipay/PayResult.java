/*
 * Parses the raw answer once, at construction; a missing key or a null answer leaves that value as
 * an empty string, never null.
 */
package com.norvilia.withme.module.telchat.pay.alipay;

/**
 * The answer of PayTask.payV2, read from its string form
 * "resultStatus={..};memo={..};result={..}". resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String resultMemo;

    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        resultMemo = valueOf(rawResult, "memo");
    }

    /**
     * The text between "key={" and the "}" that ends its part (before the next ";" or the end).
     */
    private static String valueOf(String raw, String key) {
        if (raw == null) {
            return "";
        }
        // Splits only at a ";" that is followed by a new key={ part, so a ";" inside a value stays
        // in place.
        for (String part : raw.split(";(?=\\w+=\\{)")) {
            if (part.startsWith(key + "={") && part.endsWith("}")) {
                // For "memo={ok}" with the key memo, this is substring(6, 8), which gives "ok".
                return part.substring(key.length() + 2, part.length() - 1);
            }
        }
        return "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultMemo() {
        return resultMemo;
    }
}
