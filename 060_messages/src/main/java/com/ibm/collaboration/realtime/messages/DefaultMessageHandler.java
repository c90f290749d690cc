package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.messages.im.AttentionForChatOffMessage;
import com.ibm.collaboration.realtime.messages.im.AttentionForChatOnMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowAdditionMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowAdditionUpdateMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowCloseWarningMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowEventResponseMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowFlashWindowMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowForceFocusMessage;
import com.ibm.collaboration.realtime.messages.im.ImChatWindowToolbarRedrawMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectionStatusChangeMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectionStatusChangeRequestMessage;
import com.ibm.collaboration.realtime.messages.im.ImConnectionStatusLocationChangeMessage;
import com.ibm.collaboration.realtime.messages.im.ImConversationSyncMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;
import com.ibm.collaboration.realtime.messages.im.ImDisplayChatPartnerCannotAcceptMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionClosedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenSuccessMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConversationEndMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextConversionManyToManyMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendFailedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextTranscriptStartedMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextTypingMessage;
import com.ibm.collaboration.realtime.messages.im.ImTextTypingRequestMessage;
import com.ibm.collaboration.realtime.messages.im.ImWindowClosedMessage;
import com.ibm.collaboration.realtime.messages.im.ImWindowOpenedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateFailedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyCreateSuccessMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteAcceptMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteDeclineMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteOthersMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyLeaveMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyShowInviteDialogMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextConnectionClosedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTextSendMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyTranscriptReceivedMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyUserEnterExitMessage;
import com.ibm.collaboration.realtime.messages.im.PartnerIgnoreMessage;
import com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage;
import com.ibm.collaboration.realtime.messages.search.GroupSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.GroupSearchResponseMessage;
import com.ibm.collaboration.realtime.messages.search.InteractiveSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.InteractiveSearchResponseMessage;
import com.ibm.collaboration.realtime.messages.search.PersonSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.PersonSearchResponseMessage;
import com.ibm.collaboration.realtime.messages.search.PhraseSearchRequestMessage;
import com.ibm.collaboration.realtime.messages.search.PhraseSearchResponseMessage;
import com.ibm.collaboration.realtime.messages.strings.LogMessages;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Class that implements an abstract message handler that will dispatch the message to the 
 * default interface in <code>MessageHandler</code>.  
 * All the methods in <code>MessageHandler</code> will be explicitly implemented, calling 
 * the handleDefaultMessage(message).  Clients need only 
 * override the one abstract method and all messages will be redirected to that method. <br>
 */
public abstract class DefaultMessageHandler implements MessageHandler
{
    /**
     * Field Name on message classes that can be used to get the message event code with out having to instantiate the class.
     */
    public static final String MESSAGE_EVENT_CODE_FIELD_NAME = "MESSAGE_EVENT_CODE";

    /**
     * Class level logger
     */
    private static final Logger logger = Logger.getLogger(DefaultMessageHandler.class.getPackage().getName());

    /**
     * This method returns an array of the message event codes that this message handler can handle.
     * These are the message event codes for all messages that have a handleMessage(...) method on this 
     * classes <b>MessageHandler</b> interface.
     * 
     * @param handler containing the methods to look through.
     * 
     * @return An array of all the message event codes it can handle.
     */
    public static MessageEventCode[] getHandledMessageEventCodes(MessageHandler handler)
    {
        MessageEventCode c = null;
        // getDeclaredMethods sees only methods declared on the handler's runtime class itself,
        // public or not, and returns them in no particular order. Overloads inherited from a
        // superclass, including every one in DefaultMessageHandler, are not seen. A subclass of
        // DefaultMessageHandler therefore reports only the overloads it overrides itself, and the
        // order of the returned codes is not fixed.
        Method[] methods = handler.getClass().getDeclaredMethods();
        // The capacity is sized to the method count, the most codes the loop can add, so the list
        // never has to grow.
        ArrayList<MessageEventCode> listOfCodes = new ArrayList<MessageEventCode>(methods.length);
        for (int i = 0; i < methods.length; i++)
        {
            // Only the name and the number of parameters are checked. Any one-argument method
            // called handleMessage counts, whatever its visibility or return type.
            if (methods[i].getName().equals("handleMessage")) //$NON-NLS-1$
            {
                Class<?>[] arguments = methods[i].getParameterTypes();
                if (arguments.length == 1)
                {
                    // A parameter type whose code cannot be resolved comes back as null and is
                    // skipped. If two message classes carry the same code, both overloads add it,
                    // and duplicates are not removed.
                    c = DefaultMessageHandler.getMessageEventCode(arguments[0]);
                    if (c != null)
                        listOfCodes.add(c);
                }
            }
        }
        // When no method matches, an empty array is returned, never null. A null handler fails
        // earlier with NullPointerException at getClass.
        MessageEventCode[] codes = new MessageEventCode[listOfCodes.size()];
        // The array is exactly the list's size, so toArray fills it in place rather than
        // allocating another.
        listOfCodes.toArray(codes);
        return codes;
    }

    /**
     * Static method that uses reflection on the class to get the static field that contains the event code.
     * 
     * @param messageClass to get the event code from.
     * 
     * @return The message event code otherwise returns null.
     */
    public static MessageEventCode getMessageEventCode(Class<?> messageClass)
    {
        MessageEventCode result = null;
        try
        {
            // getDeclaredField finds only a field declared on messageClass itself. A
            // MESSAGE_EVENT_CODE inherited from a superclass raises NoSuchFieldException and sends
            // the lookup to the fallback below.
            Field field = messageClass.getDeclaredField(DefaultMessageHandler.MESSAGE_EVENT_CODE_FIELD_NAME);
            // The null receiver reads a static field. Each of these failures lands in the last
            // catch, is logged, and leaves result null: an instance field makes get throw
            // NullPointerException, an inaccessible field throws IllegalAccessException, and a
            // value of another type throws ClassCastException.
            result = (MessageEventCode) field.get(null);
        }
        catch (NoSuchFieldException e)
        { // message class doesn't have a Message Event Code field
            // This nested try is needed because an exception thrown inside a catch block is not
            // caught by the sibling catch below it. Without it, a failure in the fallback would
            // escape this method.
            try
            {
                boolean isMessage = Message.class.isAssignableFrom(messageClass);
                // Falls back to checking whether the class is a Message, then to looking for
                // Message among the public member classes.
                Class[] classes = messageClass.getClasses();
                // The loop stops at the first match. The order of getClasses does not matter for
                // the result.
                for (int i = 0; !isMessage && i < classes.length; i++)
                {
                    // Class equality is identity, so this matches only when Message itself is one
                    // of the public member classes. A member class that merely extends Message
                    // does not count.
                    if (classes[i].equals(Message.class))
                        isMessage = true;
                }
                if (isMessage)
                {
                    // The level check keeps NLS.bind and the string building from running when
                    // WARNING is not logged.
                    if (DefaultMessageHandler.logger.isLoggable(Level.WARNING))
                    {
                        DefaultMessageHandler.logger.log(Level.WARNING, NLS.bind(LogMessages.DefaultMessageHandler_2, DefaultMessageHandler.class.getName(),
                                DefaultMessageHandler.MESSAGE_EVENT_CODE_FIELD_NAME));
                    }
                    // The fallback builds an instance only to read its code. This needs a
                    // no-argument constructor that newInstance can reach, and it runs that
                    // constructor's side effects. Any failure here is caught by the inner catch
                    // and leaves result null. That includes a checked exception rethrown by
                    // newInstance and a ClassCastException from a class that is not a Message.
                    result = ((Message) messageClass.newInstance()).getMessageEventCode();
                }
            }
            catch (Throwable t)
            { //dont worry about runtime exceptions.
                // Catching Throwable also swallows Errors raised while loading or constructing the
                // class. The caller only ever sees a null code.
                if (DefaultMessageHandler.logger.isLoggable(Level.SEVERE))
                {
                    DefaultMessageHandler.logger.log(Level.SEVERE, DefaultMessageHandler.class.getName() + LogMessages.DefaultMessageHandler_4 + messageClass.getName());
                }
            }
        }
        catch (Throwable t)
        { //dont worry about runtime exceptions.
            // Reached for failures in the field read, not for NoSuchFieldException, which has its
            // own branch above.
            if (DefaultMessageHandler.logger.isLoggable(Level.SEVERE))
            {
                DefaultMessageHandler.logger.log(Level.SEVERE, DefaultMessageHandler.class.getName() + LogMessages.DefaultMessageHandler_5 + messageClass.getName());
            }
        }

        // A null result means no code could be found by either route. getHandledMessageEventCodes
        // drops such entries.
        return result;
    }

    /**
     * Default Message Handling method to be implemented by the dervied classes.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public abstract void handleDefaultMessage(Message msg);

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(AlertUserActionMessage msg)
    {
        // Each overload exists so that a message calling handler.handleMessage(this), as
        // DoNotDisturbModeMessage.dispatchTo does, resolves at compile time to the overload for
        // its own class. Every overload then ends here with the message typed as plain Message. A
        // subclass that overrides one overload takes that message type off the default path, and
        // it also makes getHandledMessageEventCodes report that code for the subclass.
        handleDefaultMessage(msg);
    }

    public void handleMessage(QueryWasAtLocationMessage msg)
    {
        handleDefaultMessage(msg);
    }

    public void handleMessage(SubmitLocationToServerMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(AlertUserMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ApplicationDefinedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ApplicationReportingRecordMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(AttentionForChatOffMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(AttentionForChatOnMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(BuddySelectedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(CapabilityEventMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ConfigureAlertDefaultsMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ConfigureAlertsMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(DGridPluginUpdateInfoMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(DoNotDisturbModeMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(FileReceivedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(FileSendMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(FileSendRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(GlobalIDInfoMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(GlobalIDRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(GroupSearchRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(GroupSearchResponseMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(HoverBizCardOpenedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImChatWindowAdditionMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImChatWindowAdditionUpdateMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImChatWindowCloseWarningMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImChatWindowEventResponseMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImChatWindowFlashWindowMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImChatWindowForceFocusMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImChatWindowToolbarRedrawMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImConnectedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImConnectionStatusChangeMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImConnectionStatusChangeRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImConnectionStatusLocationChangeMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImDisconnectedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImDisplayChatPartnerCannotAcceptMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextConnectionClosedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextConnectionOpenMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextConnectionOpenSuccessMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextConversationEndMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextConversionManyToManyMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextReceivedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextSendFailedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextSendMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextTranscriptStartedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextTypingMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImTextTypingRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImWindowClosedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImWindowOpenedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(InitializeCommandMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(InitializeGuiCommandMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(InteractiveSearchRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(InteractiveSearchResponseMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyCreateFailedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyCreateMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyCreateSuccessMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyInviteAcceptMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyInviteDeclineMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyInviteMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyInviteOthersMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyLeaveMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyShowInviteDialogMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyTextConnectionClosedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyTextReceivedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyTextSendMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyTranscriptReceivedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ManyToManyUserEnterExitMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(MiniAppAdditionMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(MiniAppDeleteMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(MiniAppInitAdditionMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(MiniAppUpdateMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(NotesSendMailMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PartnerIgnoreMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PartnerLocationFromServerMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PartnerStatusUpdateMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PartnerWatchMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PersonSearchRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PersonSearchResponseMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PhraseSearchRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PhraseSearchResponseMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PlugInBroadcastInfoMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PlugInBroadcastInfoRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PlugInInitializedAllMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PlugInInitializedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PlugInShowConfigurationWindowMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PlugInShowPlayFileDialogMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PlugInShowWindowMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PluginUpdateMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubConnectionConnectedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubConnectionConnectingMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubConnectionFailedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubMessageReceivedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubMessageSendMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubMessageSendResultMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubSubscribeRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubSubscribeSuccessMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubUnsubscribeRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(PubSubUnsubscribeSuccessMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ResetUserMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ImHubViewCreatedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ServerSideBuddyListExportRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ServerSideBuddyListRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ServerSideBuddyListResponseMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ShotgunQuickpollActivateMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ShowBalloonAlertMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ShutdownCommandMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ShutdownGuiCommandMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(RestartClientRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(ShutdownRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(SystemConfigureSettingsMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(SystemVersionInfoMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(UserIdleTrackMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(UserTextMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(WizardClosedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(WizardOpenedMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(WizardPageRequestMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(WizardPageSendMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(WorkstationLockTrackMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(AddContactToBuddyListMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(StartInstantShareMessage msg)
    {
        handleDefaultMessage(msg);
    }

    /**
     * Dispatch message to default handler.
     * 
     * @param msg to process as part of the default message introduction.
     */
    public void handleMessage(StartInstantMeetingMessage msg)
    {
        handleDefaultMessage(msg);
    }

	@Override
	public void handleMessage(StartInstantMeeting85Message msg) {
		this.handleDefaultMessage(msg);
		
	}

	public void handleMessage(ImConversationSyncMessage msg) {
		this.handleDefaultMessage(msg);
		
	}
}
