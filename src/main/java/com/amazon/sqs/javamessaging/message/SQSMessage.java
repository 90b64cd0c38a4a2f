/*
 * Implements the JMS Message interface with plain in-memory fields. Header getters and setters
 * store and return values as given, and properties live in one map that the typed getters convert
 * from through the private number helper. A message built from an SQS Message keeps the
 * acknowledger, queue URL, receipt handle and an "ID:"-prefixed message ID, and starts with a
 * read-only body. clearBody makes the body writable again, and checkBodyWritePermissions lets
 * body-changing code throw MessageNotWriteableException while it is not. acknowledge passes the
 * message itself to the acknowledger, which can then read its queue URL and receipt handle.
 */
package com.amazon.sqs.javamessaging.message;

import com.amazon.sqs.javamessaging.acknowledge.Acknowledger;
import com.amazonaws.services.sqs.model.Message;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

/**
 * A JMS message made by a sender, or received from an SQS queue.
 */
public class SQSMessage implements javax.jms.Message {

    /**
     * Null for a message made with the no-argument constructor, so acknowledge does nothing for
     * it.
     */
    private Acknowledger acknowledger;
    private String queueUrl;
    private String receiptHandle;
    /**
     * True by default so a sender's message has a writable body; only the receiving constructor
     * and setBodyWritePermissions turn it off.
     */
    private boolean writePermissionsForBody = true;
    /**
     * Each value is kept as the boxed type of the setter that stored it, and the getters convert
     * from that type.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    private String messageID;
    private long timestamp;
    private String correlationID;
    private Destination replyTo;
    private Destination destination;
    /**
     * The defaults are the JMS Message interface constants; the setters store any value without
     * checking its range.
     */
    private int deliveryMode = DEFAULT_DELIVERY_MODE;
    private boolean redelivered;
    private String type;
    private long expiration;
    private int priority = DEFAULT_PRIORITY;

    /**
     * A sender's message: no acknowledger, queue URL or receipt handle, and a writable body.
     */
    public SQSMessage() {
    }

    /**
     * A received message: its body is read-only until clearBody.
     */
    public SQSMessage(Acknowledger acknowledger, String queueUrl, Message sqsMessage) throws JMSException {
        this.acknowledger = acknowledger;
        this.queueUrl = queueUrl;
        // Kept so the acknowledger can read it back through getReceiptHandle.
        this.receiptHandle = sqsMessage.getReceiptHandle();
        // For example, SQS message id "m-1" becomes "ID:m-1".
        this.messageID = "ID:" + sqsMessage.getMessageId();
        setBodyWritePermissions(false);
    }

    /**
     * Body setters call this first, so a received message rejects changes until clearBody.
     */
    protected void checkBodyWritePermissions() throws JMSException {
        if (!writePermissionsForBody) {
            throw new MessageNotWriteableException("Message body is not writable");
        }
    }

    protected void setBodyWritePermissions(boolean enable) {
        writePermissionsForBody = enable;
    }

    public String getQueueUrl() {
        return queueUrl;
    }

    public String getReceiptHandle() {
        return receiptHandle;
    }

    @Override
    public void acknowledge() throws JMSException {
        if (acknowledger != null) {
            acknowledger.acknowledge(this);
        }
    }

    @Override
    public void clearBody() throws JMSException {
        // Only restores write permission; this class keeps no body of its own.
        setBodyWritePermissions(true);
    }

    @Override
    public String getJMSMessageID() throws JMSException {
        return messageID;
    }

    @Override
    public void setJMSMessageID(String id) throws JMSException {
        messageID = id;
    }

    @Override
    public long getJMSTimestamp() throws JMSException {
        return timestamp;
    }

    @Override
    public void setJMSTimestamp(long timestamp) throws JMSException {
        this.timestamp = timestamp;
    }

    @Override
    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        // Both this and the setter below use the platform's default charset, so bytes read back
        // match those set only when they are valid in it.
        return correlationID == null ? null : correlationID.getBytes();
    }

    @Override
    public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException {
        this.correlationID = correlationID == null ? null : new String(correlationID);
    }

    @Override
    public void setJMSCorrelationID(String correlationID) throws JMSException {
        this.correlationID = correlationID;
    }

    @Override
    public String getJMSCorrelationID() throws JMSException {
        return correlationID;
    }

    @Override
    public Destination getJMSReplyTo() throws JMSException {
        return replyTo;
    }

    @Override
    public void setJMSReplyTo(Destination replyTo) throws JMSException {
        this.replyTo = replyTo;
    }

    @Override
    public Destination getJMSDestination() throws JMSException {
        return destination;
    }

    @Override
    public void setJMSDestination(Destination destination) throws JMSException {
        this.destination = destination;
    }

    @Override
    public int getJMSDeliveryMode() throws JMSException {
        return deliveryMode;
    }

    @Override
    public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
        this.deliveryMode = deliveryMode;
    }

    @Override
    public boolean getJMSRedelivered() throws JMSException {
        return redelivered;
    }

    @Override
    public void setJMSRedelivered(boolean redelivered) throws JMSException {
        this.redelivered = redelivered;
    }

    @Override
    public String getJMSType() throws JMSException {
        return type;
    }

    @Override
    public void setJMSType(String type) throws JMSException {
        this.type = type;
    }

    @Override
    public long getJMSExpiration() throws JMSException {
        return expiration;
    }

    @Override
    public void setJMSExpiration(long expiration) throws JMSException {
        this.expiration = expiration;
    }

    @Override
    public int getJMSPriority() throws JMSException {
        return priority;
    }

    @Override
    public void setJMSPriority(int priority) throws JMSException {
        this.priority = priority;
    }

    @Override
    public void clearProperties() throws JMSException {
        properties.clear();
    }

    @Override
    public boolean propertyExists(String name) throws JMSException {
        return properties.containsKey(name);
    }

    /**
     * The property as a number when it is one of the given types, which it may widen from; null
     * when it is a String (or not set), so the caller parses it; else the conversion is not allowed.
     */
    private Number number(String name, Class<?>... widensFrom) throws JMSException {
        // Tries each allowed type in turn. For example, getIntProperty on a stored Short 7 matches
        // Short.class and returns 7, which the caller reads with intValue.
        Object value = properties.get(name);
        for (Class<?> type : widensFrom) {
            if (type.isInstance(value)) {
                return (Number) value;
            }
        }
        // The caller then parses the string. For an unset property, the byte, short, int and long
        // parsers throw NumberFormatException and the float and double parsers throw
        // NullPointerException.
        if (value == null || value instanceof String) {
            return null;
        }
        // Reached for any other type, such as a Long read through getIntProperty, because that
        // would narrow.
        throw new MessageFormatException("Property " + name + " cannot be converted from " + value.getClass().getName());
    }

    @Override
    public boolean getBooleanProperty(String name) throws JMSException {
        Object value = properties.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // With no types listed, nothing matches, so an Integer or Double value throws
        // MessageFormatException here.
        number(name); // throws unless the value is a String or not set
        // Boolean.valueOf gives true only for "true" in any case; other strings and unset
        // properties give false.
        return Boolean.valueOf((String) value);
    }

    @Override
    public byte getByteProperty(String name) throws JMSException {
        Number value = number(name, Byte.class);
        // Only a Byte is read directly; a string outside the byte range, such as "300", makes
        // parseByte throw NumberFormatException.
        return value != null ? value.byteValue() : Byte.parseByte((String) properties.get(name));
    }

    @Override
    public short getShortProperty(String name) throws JMSException {
        Number value = number(name, Byte.class, Short.class);
        return value != null ? value.shortValue() : Short.parseShort((String) properties.get(name));
    }

    @Override
    public int getIntProperty(String name) throws JMSException {
        Number value = number(name, Byte.class, Short.class, Integer.class);
        return value != null ? value.intValue() : Integer.parseInt((String) properties.get(name));
    }

    @Override
    public long getLongProperty(String name) throws JMSException {
        Number value = number(name, Byte.class, Short.class, Integer.class, Long.class);
        return value != null ? value.longValue() : Long.parseLong((String) properties.get(name));
    }

    @Override
    public float getFloatProperty(String name) throws JMSException {
        // Only a Float is read directly; a Double would narrow, so it is rejected.
        Number value = number(name, Float.class);
        return value != null ? value.floatValue() : Float.parseFloat((String) properties.get(name));
    }

    @Override
    public double getDoubleProperty(String name) throws JMSException {
        Number value = number(name, Float.class, Double.class);
        return value != null ? value.doubleValue() : Double.parseDouble((String) properties.get(name));
    }

    @Override
    public String getStringProperty(String name) throws JMSException {
        Object value = properties.get(name);
        // Any stored type is converted with toString, so a Short 7 reads as "7".
        return value == null ? null : value.toString();
    }

    @Override
    public Object getObjectProperty(String name) throws JMSException {
        return properties.get(name);
    }

    @Override
    public Enumeration getPropertyNames() throws JMSException {
        return Collections.enumeration(properties.keySet());
    }

    @Override
    public void setBooleanProperty(String name, boolean value) throws JMSException {
        // Each setter replaces the previous value under that name, whatever its type, so the last
        // setter decides which getters succeed.
        properties.put(name, value);
    }

    @Override
    public void setByteProperty(String name, byte value) throws JMSException {
        properties.put(name, value);
    }

    @Override
    public void setShortProperty(String name, short value) throws JMSException {
        properties.put(name, value);
    }

    @Override
    public void setIntProperty(String name, int value) throws JMSException {
        properties.put(name, value);
    }

    @Override
    public void setLongProperty(String name, long value) throws JMSException {
        properties.put(name, value);
    }

    @Override
    public void setFloatProperty(String name, float value) throws JMSException {
        properties.put(name, value);
    }

    @Override
    public void setDoubleProperty(String name, double value) throws JMSException {
        properties.put(name, value);
    }

    @Override
    public void setStringProperty(String name, String value) throws JMSException {
        properties.put(name, value);
    }

    @Override
    public void setObjectProperty(String name, Object value) throws JMSException {
        // Any object is stored. A type that number does not list, such as a List, makes every
        // numeric and boolean getter throw MessageFormatException, while getStringProperty still
        // gives its toString.
        properties.put(name, value);
    }
}
