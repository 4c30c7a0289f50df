/*
 * Stores two blocks of short texts, jokes and life tips, each written as one long string with a
 * comma after every entry, and hands out one entry at random from either block. Creating an
 * instance splits both blocks on commas into two static arrays. After that, the static getters
 * pick an element from those arrays using an index from AppSettings.getRandom. Because the arrays
 * are static, every caller shares them, and each new instance overwrites them. An instance must
 * therefore be constructed before the first getJoke or getTip call. Once split, the entries are
 * only read, never changed.
 */
package com.fenratro.utills;

/**
 * The two text blocks are instance fields, and only the constructor reads them. All later reads go
 * through the static arrays, so one construction is enough for the whole program. Any further
 * instance starts from the same initializer text and produces arrays with identical content. Code
 * in this package can reassign an instance's text fields, since they are neither private nor
 * final. Doing so after construction has no effect on the arrays until another instance is
 * created.
 */
public class JokesAndTips {

    /**
     * Holds one element per comma-terminated entry of jokes_text, and is null until the first
     * constructor call assigns it. The static getJoke reads it without checking for null. Calling
     * getJoke before any instance exists therefore fails with a NullPointerException on
     * jokes.length, not with an empty result. Each new instance replaces this reference with a
     * freshly split array. Any caller that already fetched a String keeps it, because Strings are
     * immutable.
     */
    private static String[] jokes;
    /**
     * Works like jokes but is filled from life_tips and read by getTip. It is also null until the
     * first constructor call, and it is replaced by every later constructor call.
     */
    private static String[] tips;
    /**
     * Each comma marks the end of one joke, because the constructor splits on "," and on nothing
     * else. A comma inside a joke's own wording would cut it into two separate entries, which is
     * why punctuation that would normally be a comma has to be left out. The comma after the final
     * joke does not produce an empty last element, because String.split drops trailing empty
     * strings. For example, "a,b,".split(",") yields exactly two elements, "a" and "b". Every
     * piece must end with a comma before the next + so that the pieces stay separate after
     * concatenation.
     */
    String jokes_text =
            "Why do Farts stink? A: So that Deaf people can enjoy them too," +
                    "Why did the Hedgehog cross the road? A: To see his Flat Mate," +
                    "What do you call a Fish without an eye? A: A 'Fsh'," +
                    "Why does it take 1 million sperm to fertilize one egg? A: They won't stop to ask directions," +
                    "What's the difference between Big Foot and an intelligent man? A: Big Foot's been spotted several times," +
                    "What do you call a handcuffed man? A: Trustworthy," +
                    "What did the fish say when he hit a concrete wall? A: \"Dam\"," +
                    "Why is divorce so expensive? A: Because it's worth it," +
                    "What is black white and red all over?  A skunk with nappy rash," +
                    "Why did the man jump out of the window?  He wanted to catch a butterfly," +
                    "Why did the monkey put a piece of steak on his head?  He thought he was a griller," +
                    "What do you call a deer with no eyes?  No eye deer," +
                    "What do you call a deer with no eyes and no legs?  Still no eye deer," +
                    "Why was six afraid of seven?  Because seven eight nine," +
                    "Why did the dinosaur walk across the road?  Because chickens were not invented yet," +
                    "What has four wheels and flies?  A rubbish truck," +
                    "What's brown and sticky?  A stick," +
                    "When were vowels invented?  When u and i were born," +
                    "What's orange and sounds like a parrot?  A carrot," +
                    "What do you call a sheep with no head and legs?  A fuzz ball," +
                    "What do you call a fairy that hasn't bathed in a year?  Stinkerbell," +
                    "When is it a good time to eat a window?  When it's jammed," +
                    "Q.Whats the difference between a tractor and a giraffe? One has hydraulics the other has highbollocks," +
                    "What kind of band doesn't play music?  A highbred," +
                    "If one is single and two is a couple and three is a crowd what is four and five?  9 (5+4)," +
                    "What do you get when you cross a parrot and a lion?  I don't know but when it talks you'd better listen," +
                    "Why do giraffes have long necks?  Because they have smelly feet," +
                    "Why did the orange use suntan lotion?  He started to peel," +
                    "Where does an elephant go when he wants to lie down?  Anywhere he pleases," +
                    "What did the big chimney say to the little chimney?  \"You are too young to smoke.\"," +
                    "What did the fish say to the seashores?  \"Can I ride on you seashorse?\"," +
                    "Why did Cinderella get kicked off the baseball team?  Because she ran away from the ball," +
                    "A man went to play golf for the day. He took his golf clubs and two pairs of pants. What were the extra pants for?  In case he got a hole-in-one," +
                    "Why didn't the skeleton cross the road?  Because it had no guts," +
                    "I have 3 heads 5 legs 7 arms and 444 fingers. What am I?  A liar," +
                    "What do you get when you cross an elephant with a kangaroo?  Holes all over Australia," +
                    "What goes ha ha plonk?  Someone laughing their head off," +
                    "What do you get when you cross a duck with cheese?  Cheese and quackers," +
                    "What monster sits on the end of your finger?  The bogie man," +
                    "What did the computer screen say to the keyboard after it went for a ride?  That was a harddrive," +
                    "What is a pirate's favourite letter?  R(Arrrrrggggh)," +
                    "Why did the cow jump over the moon?  Because the farmer had cold hands," +
                    "How do you make a tissue dance?  Put a little boogie in it," +
                    "How do you get a man to stop biting his nails? A: Make him wear shoes," +
                    "Why do chicken coops have two doors? A: Because if it had four doors it's be a chicken sedan," +
                    "What is the difference between a tick and a lawyer? A: A tick falls off you when you die," +
                    "What's the definition of mixed emotions? A: When you see your mother-in-law backing off a cliff in your new car," +
                    "What do call a lawyer with an IQ of 50? A: Your Honor," +
                    "How do you know if a restaurant has a clown as a chef? A: When the food tastes funny," +
                    "A woman gets on a bus with her baby. The bus driver says: Ugh that's the ugliest baby I've ever seen! The woman walks to the rear of the bus and sits dow fuming. She says to a man next to her: ''The driver just insulted me!'' The man says: ''You go up there and tell him off. Go on I'll hold your monkey for you," +
                    "Police arrested two kids yesterday one was drinking battery acid the other was eating fireworks. They charged one - and let the other one off," +
                    "Two aerials meet on a roof - fall in love - get married.  The ceremony was rubbish - but the reception was brilliant," +
                    "I'm on a whiskey diet. I've lost three days already," +
                    "I went to the doctors the other day and I said 'Have you got anything for wind?' So he gave me a kite," +
                    "My mother-in-law fell down a wishing well I was amazed I never knew they worked," +
                    "It’s hard to explain puns to kleptomaniacs because they always take things literally," +
                    "I used to think the brain was the most important organ Then I thought look what’s telling me that," +
                    "The midget fortune teller who kills his customers is a small medium at large," +
                    "A farmer in the field with his cows counted 196 of them but when he rounded them up he had 200," +
                    "What is Bruce Lee’s favorite drink? Wataaaaah!," +
                    "The dyslexic devil worshipper sold his soul to Santa," +
                    "You kill vegetarian vampires with a steak to the heart," +
                    "There was a prison break and I saw a midget climb up the fence As he jumped down her sneered at me and I thought well that’s a little condescending," +
                    "If you want to catch a squirrel just climb a tree and act like a nut," +
                    "So this guy with a premature ejaculation problem comes out of nowhere," +
                    "A magician was walking down the street and turned into a grocery store," +
                    "A blind man walks into a bar And a table And a chair," +
                    "Why don’t you ever see hippopotamus hiding in trees? Because they’re really good at it," +
                    "Did you hear about the Mexican train killer? He had locomotives," +
                    "How does NASA organize their company parties? They planet," +
                    "Why can’t you hear a pterodactyl go to the bathroom? Because the 'P' is silent," +
                    "What kind of shoes do ninjas wear? Sneakers," +
                    "Why does Snoop Dogg carry an umbrella? Fo’ drizzle," +
                    "Did you hear about the new corduroy pillows? They’re making headlines everywhere!," +
                    "Why was six afraid of seven? Because seven was a well known six offender," +
                    "What time is it when you have to go to the dentist? Tooth-hurtie," +
                    "My friend recently got crushed by a pile of books but he’s only got his shelf to blame," +
                    "What did Jay-Z call his girlfriend before they got married? Feyonce," +
                    "Time flies like an arrow fruit flies like banana," +
                    "How many kids with ADHD does it take to change a light bulb? Let’s go play on our bikes," +
                    "What do you call dangerous precipitation? A rain of terror," +
                    "What’s the best part about living in Switzerland? Not sure but the flag is a big plus," +
                    "Two fish are in a tank One turns to the other and asks 'How do you drive this thing?'," +
                    "Why can’t a bike stand on its own? It’s two tired," +
                    "Why didn’t the lifeguard save the hippie? Because he was too far out man!," +
                    "Last night I almost had a threesome I only needed two more people!," +
                    "What do you call a big pile of kittens? A meowntain," +
                    "I wondered why the baseball was getting bigger Then it hit me," +
                    "Atheism is a non-prophet organization," +
                    "Just went to an emotional wedding Even the cake was in tiers," +
                    "When you get a bladder infection urine trouble," +
                    "I wrote a song about a tortilla Well actually it’s more of a wrap," +
                    "What do you call a dinosaur with a extensive vocabulary? A thesaurus," +
                    "How did the hipster burn his tongue? He drank his coffee before it was cool," +
                    "PMS should just be called ovary-acting," +
                    "Marketing companies should use chromosomes in advertisements because sex cells," +
                    "Pampered cows produce spoiled milk," +
                    "Learn sign language it’s very handy," +
                    "I started a band called 999 Megabytes — we haven’t gotten a gig yet," +
                    "You want to hear a pizza joke? Never mind it’s pretty cheesy," +
                    "What is the difference between ignorance and apathy? I don’t know and I don’t care," +
                    "Dry erase boards are remarkable," +
                    "Dwarfs and midgets have very little in common," +
                    "How do you make Holy water? Boil the hell out of it,";


    /**
     * This follows the same comma rule as jokes_text. Any comma typed inside a quote cuts it into
     * pieces that are returned on their own. Text after a missing comma runs into the next entry,
     * because the pieces are joined by plain string concatenation.
     */
    String life_tips =
            "Give a man a match and he'll be warm for a minute but set him on fire and he'll be warm for the rest of his life," +
                    "The real trouble with reality is that there's no background music," +
                    "Going to church doesn't make you a Christian any more than standing in a garage makes you a car," +
                    "Everyone is entitled to be stupid but some abuse the privilege," +
                    "War doesn't determine who's right. War determines who's left," +
                    "I once prayed to god for a bike but quickly found out he didnt work that way...so I stole a bike and prayed for his forgiveness," +
                    "My god carries a hammer. Your god died nailed to a tree. Any questions?," +
                    "Sarcasm helps keep you from telling people what you really think of them," +
                    "If you think things can't get worse it's probably only because you lack sufficient imagination," +
                    "A train station is where the train stops. A bus station is where the bus stops. On my desk I have a work station...," +
                    "You can't be late until you show up," +
                    "Knowledge is realizing that the street is one-way wisdom is looking both directions anyway," +
                    "Parents spend the first part of our lives teaching us to walk and talk and the rest of it telling us to sit down and shut up," +
                    "Expecting the world to treat you fairly because you are good is like expecting the bull not to charge because you are a vegetarian," +
                    "A single death is a tragedy; a million deaths is a statistic," +
                    "The secret to creativity is knowing how to hide your sources; books have knowledge knowledge is power power corrupts; corruption is a crime and crime doesn't pay..so if you keep reading you'll go broke," +
                    "Advice for the day: If you have a headache do what it says on the aspirin bottle: Take two and KEEP AWAY FROM CHILDREN.," +
                    "Whenever your spouse says something the first thing you should hear is \"I love you & want to spend my life with you," +
                    "Stop clinging and embrace change as a constant," +
                    "Try and give people the benefit of the doubt if they snap at you. Might be something going on you don’t know about," +
                    "Life is so much easier when you make a decision within 5 minutes. Longer than that and you get bogged down & never decide," +
                    "Friendship is a gift not a possession," +
                    "Mostly nothing is that serious as it seems in the first moment," +
                    "Before you go to bed write down only 3 things that you want to do the following day. This is how to prioritize," +
                    "Do the most important task first thing in the morning," +
                    "Make all driving a mindfulness practice. Well being and safety!," +
                    "When you think you want something put it on the planner a month from now. When that month rolls around and you still want it OK," +
                    "Smiling … seems to help with most things. :-)," +
                    "Love where you live and work in walking distance from where you live," +
                    "Expecting less or nothing and just being. That way disappointments are nil and you are pleasantly surprised often. Simple," +
                    "Meditate — it makes everything fall into place. Being happy makes life so much better and easier!," +
                    "Do something relaxing before going to bed. No electronics," +
                    "quit taking it personally," +
                    "To avoid cluttering: After any activity put everything in place. It only takes 5 minutes vs. 3 hours if you allowed to pile things up," +
                    "Realizing that you treasure experiences over possessions makes life better," +
                    "If you lick a glass before drinking from it your lipstick doesn’t smear the glass," +
                    "Define what’s necessary; say no to the rest," +
                    "Success is a lousy teacher. It seduces smart people into thinking they can't lose- Bill GatesLiving simply is not about living in poverty or self-inflicted deprivation. It’s about living an examined life where one has determined what is truly important and enough…and then just let go of all the rest. ~Duane Elgin," +
                    "Abundance is about being rich with or without money. -Suze Orman," +
                    "Earn less spend less emit and degrade less. That’s the formula. The more time a person has the better his or her quality of life and the easier it is to live sustainably. —Juliet Schor," +
                    "Too many people spend money they haven’t earned to buy things they don’t want to impress people they don’t like. ~Will Rogers," +
                    "Be content with what you have; rejoice in the way things are.  When you realize there is nothing lacking the whole world belongs to you.  ~Tao Te Ching," +
                    "Why try to explain miracles to your kids when you can just have them plant a garden.  –Robert Brault," +
                    "There are plenty of ways to get ahead. The first is so basic I’m almost embarrassed to say it: spend less than you earn. ~Paul Clitheroe," +
                    "I’m neither an optimist nor a pessimist. I am a dyed-in-the-wool possibilist! By this I mean with an eco-mind we see that everything’s connected and change is the only constant. – Frances Moore Lappe," +
                    "I would feel more optimistic about a bright future for man if he spent less time proving that he can outwit Nature and more time tasting her sweetness and respecting her seniority. ~E.B. White," +
                    "I would maintain that thanks are the highest form of thought and that gratitude is happiness doubled by wonder. ~Gilbert Keith Chesterton," +
                    "ThanksGiving is good but ThanksLiving is better. ~Matthew Henry," +
                    "Gratitude is the single most important ingredient to living a successful and fulfilled life.  ~Jack Canfield," +
                    "I cannot tell you anything that in a few minutes will tell you how to be rich.  But I can tell you how to feel rich which is far better let me tell you firsthand than being rich.  Be grateful…It’s the only totally reliable get-rich-quick scheme.  ~Ben Stein," +
                    "Be thankful for what you have; you’ll end up having more. If you concentrate on what you don’t have you will never ever have enough. ~Oprah Winfrey," +
                    "If the only prayer you ever say in your whole life is ‘thank you’ that would suffice. ~Meister Eckhart,";


    /**
     * Instance field initializers run before this body, so jokes_text and life_tips are already
     * set when they are split. Keep the split here, or in some other place that runs after those
     * initializers. Moving it into a static initializer would fail, because the source strings are
     * instance fields.
     */
    public JokesAndTips() {
        // The argument to String.split is a regular expression, but a single comma has no special
        // meaning in one, so only literal commas match. Nothing is trimmed. Any space typed right
        // after a comma would stay at the start of the next entry and be returned as part of it.
        // Two commas in a row in the middle of the text would produce an empty string element, and
        // getJoke could then return that empty string.
        jokes = jokes_text.split(",");
        // The split uses the same trailing-comma rule as the line above. A tip that was cut at an
        // inner comma becomes several shorter elements, and each one is counted in
        // tips.length.
        tips = life_tips.split(",");
    }

    /**
     * Returns one element of the jokes array, chosen by the index that AppSettings.getRandom
     * produces for the range 0 to jokes.length. It depends on an earlier constructor call having
     * filled jokes. Because it reads only static state, it can be called without a reference to
     * any instance. Nothing in this method remembers earlier picks, so it does nothing to stop the
     * same joke from being returned on successive calls.
     */
    public static String getJoke() {
        // Valid indices run from 0 to jokes.length - 1, so the value returned by getRandom must
        // stay below its second argument. For example, if the text split into 100 jokes, an index
        // of 100 would throw ArrayIndexOutOfBoundsException, while 0 through 99 each return an
        // entry. The length is read at call time, so any change to the number of comma-separated
        // entries in jokes_text automatically changes the range passed to getRandom.
        return jokes[AppSettings.getRandom(0, jokes.length)];
    }

    /**
     * This has the same precondition as getJoke. It throws a NullPointerException until an
     * instance has been created, because tips is still null.
     */
    public static String getTip() {
        // The same bounds rule as in getJoke applies here. The index must be at least 0 and less
        // than tips.length, so the second argument has to act as an exclusive upper
        // limit.
        return tips[AppSettings.getRandom(0, tips.length)];
    }

}
