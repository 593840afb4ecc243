/*
 * Pairs a sample file name with a bank name and derives a sound bank file name from the bank name.
 */
package com.pritato.sensorizer.server;

import com.pritato.sensorizer.server.utils.Utils;

public class AudioSoundBankSample {

    private String fileName, bankName;

    public String getFileName() {
        return fileName;
    }

    public String getSoundBankFileName() {
        if (isBankNameEmpty()) {
            return null;
        }
        // Each run of whitespace becomes one hyphen, so "My  Bank" gives "My-Bank.dpsoundbank".
        return bankName.replaceAll("\\s+", "-") + ".dpsoundbank";
    }

    public boolean isBankNameEmpty() {
        return Utils.isEmpty(bankName);
    }

    public AudioSoundBankSample(String fileName, String bankName) {
        super();
        this.fileName = fileName;
        this.bankName = bankName;
    }

}
