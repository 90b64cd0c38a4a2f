/*
 * Checks, through SQSTextMessage, two behaviours of SQSMessage: a received message rejects setText
 * until clearBody and hands itself to the acknowledger, and its typed property getters widen or
 * parse values as the JMS conversion table allows.
 */
package com.amazon.sqs.javamessaging.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.amazonaws.services.sqs.model.Message;

import java.util.ArrayList;
import java.util.List;

import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

import org.junit.Test;

public class SQSTextMessageTest {

    @Test
    public void receivedMessageIsReadOnlyUntilClearedAndAcknowledges() throws Exception {
        List<SQSMessage> acknowledged = new ArrayList<SQSMessage>();
        Message sqsMessage = new Message().withMessageId("m-1").withReceiptHandle("rh-1").withBody("hello");
        // acknowledged::add serves as the Acknowledger because that interface has one method; the
        // boolean that add returns is dropped.
        SQSTextMessage message = new SQSTextMessage(acknowledged::add, "queue-url", sqsMessage);

        assertEquals("hello", message.getText());
        assertEquals("ID:m-1", message.getJMSMessageID());
        try {
            message.setText("changed");
            fail();
        } catch (MessageNotWriteableException expected) {
        }
        message.clearBody();
        message.setText("changed");
        assertEquals("changed", message.getText());

        message.acknowledge();
        assertEquals(List.of(message), acknowledged);
        assertEquals("rh-1", acknowledged.get(0).getReceiptHandle());
    }

    @Test
    public void propertiesConvertAsTheJmsTableSays() throws Exception {
        SQSTextMessage message = new SQSTextMessage("text");
        message.setShortProperty("short", (short) 7);
        message.setStringProperty("string", "42");

        // A Short widens to long and the string "42" is parsed as an int, but reading the Short as
        // a byte would narrow it, so it must throw.
        assertEquals(7L, message.getLongProperty("short"));
        assertEquals(42, message.getIntProperty("string"));
        try {
            message.getByteProperty("short");
            fail();
        } catch (MessageFormatException expected) {
        }
    }
}
