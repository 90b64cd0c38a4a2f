/*
 * Holds a JMS text message body as one string, taken from the SQS message body when built from a
 * received message or from the given text otherwise. Writes go through the parent's body write
 * check, and clearing the body nulls the text and opens it for writing again.
 */
package com.amazon.sqs.javamessaging.message;

import com.amazon.sqs.javamessaging.acknowledge.Acknowledger;
import com.amazonaws.services.sqs.model.Message;

import javax.jms.JMSException;
import javax.jms.TextMessage;

/**
 * A message body of TextMessage.
 */
public class SQSTextMessage extends SQSMessage implements TextMessage {

    private String text;

    public SQSTextMessage(Acknowledger acknowledger, String queueUrl, Message message) throws JMSException {
        super(acknowledger, queueUrl, message);
        this.text = message.getBody();
    }

    /**
     * Leaves the text null until setText is called.
     */
    public SQSTextMessage() throws JMSException {
        super();
    }

    public SQSTextMessage(String text) throws JMSException {
        super();
        this.text = text;
    }

    @Override
    public void setText(String string) throws JMSException {
        checkBodyWritePermissions();

        this.text = string;
    }

    @Override
    public String getText() throws JMSException {
        return this.text;
    }

    @Override
    public void clearBody() throws JMSException {
        this.text = null;
        setBodyWritePermissions(true);
    }
}
