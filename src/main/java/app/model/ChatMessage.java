/*
 * A mutable holder of one chat message's conversation id, text, date, sender type and receiver,
 * all strings. ChatStorage sends every field to the Realtime Database, while AppHelper.saveMessage
 * stores all but the receiver locally.
 */
package app.model;

public class ChatMessage {
    private String senderType;
    private String receiver;
    private String text;
    /**
     * The key of the conversation: ChatStorage writes under chat/<chatId>, and
     * AppHelper.getMessages reads the local rows by it.
     */
    private String chatId;
    private String date;

    /**
     * Every field stays null until its setter runs.
     */
    public ChatMessage() {}

    public String getDate() {
        return this.date;
    }

    public String getText() {
        return this.text;
    }

    public String getReceiver() {
        return this.receiver;
    }

    public String getSenderType() {
        return this.senderType;
    }

    public String getChatId() {
        return this.chatId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * The text argument is stored as text. Argument order is chatId, text, date, senderType,
     * receiver, and each value goes through its setter unchanged.
     */
    public ChatMessage(String chatId, String text, String date, String senderType, String receiver) {
        setChatId(chatId);
        setText(text);
        setDate(date);
        setSenderType(senderType);
        setReceiver(receiver);
    }
}
