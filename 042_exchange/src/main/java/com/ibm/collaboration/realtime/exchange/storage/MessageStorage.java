package com.ibm.collaboration.realtime.exchange.storage;

/**
 * Chat transcripts kept as mail messages in a transcript folder, one message per chat.
 */
public interface MessageStorage {

    void setTranscriptFolder(String transcriptFolder);

    boolean deleteMessage(MessageMemento message);

    boolean exportAttachmentToFile(MessageMemento message, String attachmentName, String destinationFile);

    /**
     * @return the HTML body of the stored message
     */
    String loadHtmlMessage(MessageMemento message);

    /**
     * Stores the message (an RFC 822 text) with its attachments, replacing the stored one.
     */
    void saveRfc822Message(MessageMemento message, String fileName, Attachment[] attachments);

    /**
     * @return the people there are transcripts with
     */
    PersonMemento[] getPersonHistory();

    /**
     * @return the transcripts with the given person
     */
    MessageMemento[] getMessageHistory(PersonMemento person);
}
