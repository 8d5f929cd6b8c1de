package com.cisco.wf.subsystems.rmcm;

/**
 * Key identifying an outbound contact by its phone number; a leading plus sign is ignored
 * when comparing and hashing.
 */
public class OutboundContactKey {
    protected String contactPhoneNumber = null;

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    @Override
    public int hashCode() {
        // Hashes the stripped number so that "+14085551234" and "14085551234" get the same hash,
        // which keeps hashCode consistent with equals.
        final int prime = 31;
        int result = 1;

        final String phoneNumber = stripStartingPlusSignIfAny(contactPhoneNumber);
        result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a
        // base-class key.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final OutboundContactKey other = (OutboundContactKey) obj;
        // Two null numbers are equal, and null is never equal to a non-null number. A non-null
        // number against a null one is unequal because equals(null) is false.
        if (contactPhoneNumber == null) {
            if (other.contactPhoneNumber != null) {
                return false;
            }
        } else if (checkE164ContactPhoneNumberInEquality(other)) {
            return false;
        }
        return true;
    }

    public void setContactPhoneNumber(final String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    /**
     * Checks to see if two phone numbers, one of the contact and one of the ring no answer, are equal. Their E.164
     * number format have to be the same in order for them to be equal.
     * 
     * @param other
     *            the second OutboundContactKey to compare with for equality
     * @return true if the 2 phone numbers are not equal, else false if equal
     */
    private boolean checkE164ContactPhoneNumberInEquality(final OutboundContactKey other) {
        // Inverted sense: true means the numbers differ.
        boolean bret = false;

        final String myContactPhoneNumber = contactPhoneNumber;
        final String otherContactPhoneNumber = other.contactPhoneNumber;

        bret = checkE164PhoneNumberInEquality(myContactPhoneNumber, otherContactPhoneNumber);

        return bret;
    }

    // remove the + sign in the from string if any
    protected String stripStartingPlusSignIfAny(final String phoneNumber) {
        String retVal = phoneNumber;

        if ((phoneNumber != null) && phoneNumber.startsWith("+")) {
            // Removes only one leading plus, so "++1" becomes "+1".
            retVal = phoneNumber.substring(1, phoneNumber.length());
        }

        return retVal;
    }

    /**
     * Checks to see if two phone numbers, one of the contact and one of the ring no answer, are equal. Their E.164
     * number format have to be the same in order for them to be equal.
     * 
     * @param myPhoneNumber
     * @param otherPhoneNumber
     * @return true if the 2 phone numbers are not equal, else false if equal
     */
    protected boolean checkE164PhoneNumberInEquality(String myPhoneNumber, String otherPhoneNumber) {
        if ((myPhoneNumber == null) && (otherPhoneNumber == null)) {
            return true;
        }

        boolean bret = false;

        if (myPhoneNumber == null) {
            return bret;
        }

        // compare both numbers without a leading + sign

        myPhoneNumber = stripStartingPlusSignIfAny(myPhoneNumber);
        otherPhoneNumber = stripStartingPlusSignIfAny(otherPhoneNumber);

        // Example: "+14085551234" vs "14085551234" gives false, meaning equal.
        bret = !myPhoneNumber.equals(otherPhoneNumber);

        return bret;
    }
}
