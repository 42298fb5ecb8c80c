/*
 * Prints the sender, sent date and subject of the newest message in a mail server's INBOX. The
 * server, user, password and protocol come from the command line. main checks the arguments and
 * loads a classpath properties resource layered over the system properties. It then sets the store
 * protocol, connects, opens INBOX and reads the last message. The process exits with 0 on success
 * and 1 on any usage, configuration or mail error.
 */
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;

/**
 * This is a mail reader program. It reads the mail info like sender's address,
 * sent date and subject of the latest mail in the INBOX. 
 *
 */

public class MailPeek {
    private static String CFG = null;
	public static void main(String[] args) {
	    
	    // The class has no package, so this resolves to MailPeek.properties at the classpath root,
	    // where the class-loader lookup below searches.
	    CFG = MailPeek.class.getName() + ".properties";

		if (args.length < 4) {
            System.out.println("");
            System.out.println("USAGE: " + MailPeek.class.getName() + " <server> <username> <password> <protocol>");
            System.out.println("");
            System.out.println("IMPORTANT:");
            System.out.println("----------");
            System.out.println("Protocol is one of imap/imaps/pop3/pop3s");
            System.out.println("If an argument (e.g. password) has a space or a special character, enclose it in single quotes (').");
            System.out.println("");
            System.exit(1);
        }
        
        // Entries loaded from the resource override system properties, and any key missing from it
        // falls back to the system value.
        Properties configProperties = new Properties(System.getProperties()); 
        
        // Read all properties
        InputStream in = MailPeek.class.getClassLoader().getResourceAsStream(CFG);
        if(in == null) {
            System.err.println("ERROR: Cannot find properties file " + CFG);
            System.exit(1);
        }
        
        try {
	        // Load/override config properties
	        configProperties.load(in);
	    
            // print out properties for troubleshooting
	        System.out.println(configProperties);

		
            // user provided args
            String server = trim(args[0]);
            String username = trim(args[1]);
            String password = trim(args[2]);
            // Lower-casing lets an argument such as IMAPS or Pop3 pass the check below.
            String protocol = trim(args[3]).toLowerCase();
            
            System.out.println("SERVER: " + server + " USERNAME: " + username
                + " PASSWORD: " + "********" + 
                " PROTOCOL: " + protocol);

            if(!(protocol.equals("imap") || protocol.equals("imaps") ||
                    protocol.equals("pop3") || protocol.equals("pop3s"))) {
                System.out.println("ERROR invalid protocol: " + protocol);
                System.exit(1);
            }
            
            // overwrite protocol
            configProperties.setProperty("mail.store.protocol", protocol);
            
		    Session session = Session.getInstance(configProperties,null);
		    Store store = session.getStore();
		    store.connect(server, username, password);
		    
		    Folder folder = store.getFolder("INBOX");
		    folder.open(Folder.READ_WRITE);
		    
		    // Message numbers start at 1, so the message count is the number of the newest
		    // message; an empty INBOX gives 0, which throws and ends in FAILURE.
		    Message lastMessage = folder.getMessage(folder.getMessageCount());
		    
		    Address [] sender = lastMessage.getFrom();
		    
		    System.out.println("\n---------------- MAIL INFO ---------------------\n");
            for(Address a : sender) {
                System.out.println("FROM:   " + a.toString());
            }
            System.out.println("SENT:    " + lastMessage.getSentDate());
            System.out.println("SUBJECT: " + lastMessage.getSubject());
		    
		    System.out.println("");
            System.out.println("SUCCESS!");
            System.out.println("");
            System.exit(0);
		} catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("");
            System.out.println("FAILURE!");
            System.out.println("");
			
		}
        // Reached only after an exception, because success already exits with 0.
        System.exit(1);
	}
	
	/**
	 * Turns null into an empty string and strips surrounding whitespace from anything else.
	 */
	private static String trim(String s) {
	    if(s == null) {
	        return "";
	    } else {
	        return s.trim();
	    }
	}

}
