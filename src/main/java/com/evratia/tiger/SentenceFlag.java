/*
 * A sentence flag whose type is normalised to one of the fixed TYPES regardless of case. Comment
 * and note are never null, and a sentence index is attached. Equality and hashing use only type,
 * comment and note, so copies made with copyWithSentenceIndex at different indices compare equal.
 */
package com.evratia.tiger;

public final class SentenceFlag {
    public static final String[] TYPES = new String[]{"REEXAMINE", "WRONGSUBCORPUS", "INTERESTING", "LATER"};
    private String type;
    private String comment;
    private String note;
    private int sentenceIndex = 0;

    public SentenceFlag(String type, String comment, String note) {
        this.type = null;

        // Stops at the first match, so "later" is stored as "LATER".
        for(int i = 0; i < TYPES.length && this.type == null; ++i) {
            if(TYPES[i].equalsIgnoreCase(type)) {
                this.type = TYPES[i];
            }
        }

        // A null or unrecognised type matches nothing, because equalsIgnoreCase(null) is false,
        // and throws IllegalArgumentException.
        if(this.type == null) {
            throw new IllegalArgumentException("Unknown type of sentence flag: " + type);
        } else {
            this.setComment(comment);
            this.setNote(note);
        }
    }

    public final void setComment(String c) {
        this.comment = c == null?"":c;
    }

    public final void setNote(String n) {
        this.note = n == null?"":n;
    }

    public final String getType() {
        return this.type;
    }

    public final String getComment() {
        return this.comment;
    }

    public final String getNote() {
        return this.note;
    }

    public final int getSentenceIndex() {
        return this.sentenceIndex;
    }

    public final void setSentenceIndex(int i) {
        this.sentenceIndex = i;
    }

    /**
     * The copy goes through the constructor, which validates the type again.
     */
    public final SentenceFlag copyWithSentenceIndex(int idx) {
        SentenceFlag s = new SentenceFlag(this.type, this.comment, this.note);
        s.setSentenceIndex(idx);
        return s;
    }

    @Override
    public final int hashCode() {
        // The hash comes from the concatenated fields. Equal flags produce the same string and
        // therefore the same hash, as equals requires.
        return (new StringBuilder(String.valueOf(this.type))).append(this.comment).append(this.note).toString().hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof SentenceFlag)) {
            return false;
        } else {
            SentenceFlag s = (SentenceFlag)o;
            return this.type.equals(s.type) && this.comment.equals(s.comment) && this.note.equals(s.note);
        }
    }
}
